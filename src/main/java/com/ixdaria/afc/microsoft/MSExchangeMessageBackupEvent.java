package com.ixdaria.afc.microsoft;

/**
 * What the restore passes to MSExchangeMessageBackupManager to hear from it. The manager reports
 * nothing through it.
 */
public class MSExchangeMessageBackupEvent {
}
