package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipInputStream;

/**
 * <p>Description: Generates the incremental backup change lists
 * for a backup set</p>
 */
public class BackupSetChangeGenerator
{
	/**
	 * UI event listener registered while the changes are generated
	 */
	protected RunEventListener listener = new GeneratorEventListener(this);
	/**
	 * Multilanguage resouce message
	 */
	protected static ObcRes messages = AppContext.getResources();
	/**
	 * Mac OS version 10.2 or later (resource fork support)
	 */
	protected static boolean macForkOs = BuildFlags.isMacOs102OrLater;
	/**
	 * the cancelled flag
	 */
	protected boolean cancelled = false;
	private static final boolean permissionCheckEnabled = BuildFlags.isWindowsNt || BuildFlags.isAix
		|| BuildFlags.isSuse;
	protected boolean trackUnchanged = false;
	// statistics
	protected int newFileCount = 0;
	protected int updatedFileCount = 0;
	protected int deletedFileCount = 0;
	protected int movedFileCount = 0;
	protected int unchangedFileCount = 0;
	protected int permissionUpdateCount = 0;
	protected int deletedDirCount = 0;
	protected int newDirCount = 0;
	protected BackupSet backupSet;
	protected BackupSetEvent backupSetEvent;
	protected JobEntryList newFiles;
	private JobEntryList updatedFiles;
	protected JobEntryList deletedFiles;
	protected JobEntryList movedFiles;
	protected JobEntryList unchangedFiles;
	protected JobEntryList permissionFiles;
	protected int gcCounter = 0;
	private String skippedNetworkPath = "";
	private long totalSize = 0;
	private boolean hasUserFiles = false; // has non-SystemState.bkf backup files
    
	/**
	 * The constructor of this generator
	 * @param pBackupSet the dedicated backup set
	 * @param pBackupSetEvent the UI event handler for this filter
	 */
	public BackupSetChangeGenerator(BackupSet pBackupSet,
									BackupSetEvent pBackupSetEvent) throws FileListException
	{
		backupSet = pBackupSet;
		Log.debug("bSet", pBackupSet.getId());

		backupSetEvent = pBackupSetEvent;

		newFiles = new JobEntryList(pBackupSet.getWorkingDir(),
								  getNewFileListName(),
								  new ShadowCopyControl(),
								  12);
		updatedFiles = new JobEntryList(pBackupSet.getWorkingDir(),
									  getUpdatedFileListName(),
									  new ShadowCopyControl(),
									  12);
		deletedFiles = new JobEntryList(pBackupSet.getWorkingDir(),
									  getDeletedFileListName(),
									  new ShadowCopyControl(),
									  12);
		movedFiles = new JobEntryList(pBackupSet.getWorkingDir(),
									getMovedFileListName(),
									new ShadowCopyControl(),
									12);
		unchangedFiles = new JobEntryList(pBackupSet.getWorkingDir(),
										getUnchangedFileListName(),
										new ShadowCopyControl(),
										12);
		permissionFiles = new JobEntryList(pBackupSet.getWorkingDir(),
										 getPermissionFileListName(),
										 new ShadowCopyControl(),
										 12);

	}

	/**
	 *  Sets whether unchanged files are added into the
	 *  unchanged list
	 * @param pTrackUnchanged boolean
	 */
	public final void setTrackUnchanged(boolean pTrackUnchanged)
	{
		trackUnchanged = pTrackUnchanged;
	}

	/**
	 * Return the file list name of new files
	 * @return String
	 */
	public String getNewFileListName()
	{
		return "NewFileList";
	}

	/**
	 * Return the file list name of updated files
	 * @return String
	 */
	public String getUpdatedFileListName()
	{
		return "UpdatedFileList";
	}

	/**
	 * return the file list name of deleted files
	 * @return String
	 */
	public String getDeletedFileListName()
	{
		return "DeletedFileList";
	}

	/**
	 * return the file list name of moved files
	 * @return String
	 */
	public String getMovedFileListName()
	{
		return "MovedFileList";
	}

	/**
	 * return the file list name of unchanged files
	 * @return String
	 * @see #setTrackUnchanged
	 */
	public String getUnchangedFileListName()
	{
		return "UnchangedFileList";
	}

	/**
	 * return the file list name of permission change files
	 * @return String
	 */
	public final String getPermissionFileListName()
	{
		return "UPdatePermissionFileList";
	}

	/**
	 * Initialize the file list
	 */
	public final synchronized void initLists() throws IOException
	{
		Log.debug("BackupSetChangeFile", "Start");
		newFiles.open();
		updatedFiles.open();
		deletedFiles.open();
		movedFiles.open();
		unchangedFiles.open();
		permissionFiles.open();
	}

	/**
	 * Save lists
	 */
	public final synchronized void saveLists() throws IOException
	{
		newFiles.save();
		updatedFiles.save();
		deletedFiles.save();
		movedFiles.save();
		unchangedFiles.save();
		permissionFiles.save();
	}

	/**
	 * generate change file lists
	 * @param pOldList BackupFileList the old file list
	 * @param pNewList BackupFileList the new file list
	 */
	public void generateChanges(BackupFileList pOldList,
								BackupFileList pNewList) throws IOException
	{
		Log.debug("BackupSetChangeFile", "generate");
		backupSetEvent.addListener(listener);
		try
		{
			backupSetEvent.fireLogInfoEvent(messages.getMessage(
				"BS_GETTING_NEW_FILES_LIST"));
			genNewFileList(pOldList, pNewList, true);
			backupSetEvent.fireLogInfoEvent(messages.getMessage("BS_GOT_NEW_FILES_LIST"));

			backupSetEvent.fireLogInfoEvent(messages.getMessage(
				"BS_GETTING_UPDATED_FILES_LIST"));
			backupSetEvent.fireLogInfoEvent(messages.getMessage(
				"BS_GOT_UPDATED_FILES_LIST"));

			backupSetEvent.fireLogInfoEvent(messages.getMessage(
				"BS_GETTING_DELETED_FILES_LIST"));
			genDeletedFileList(pOldList, pNewList);
			backupSetEvent.fireLogInfoEvent(messages.getMessage("BS_GOT_DELETED_FILES_LIST"));

			backupSetEvent.fireLogInfoEvent(messages.getMessage(
				"BS_GETTING_MOVED_FILES_LIST"));
			matchMovedFiles();
			backupSetEvent.fireLogInfoEvent(messages.getMessage("BS_GOT_MOVED_FILES_LIST"));
			if (cancelled)
			{
				return;
			}
			// statics
			String lKey;
			lKey = "BS_NEW_FILE_TOTAL";
			String lMsg = messages.getMessage(lKey, new Integer(newFileCount));
			backupSetEvent.fireLogInfoEvent(lMsg);
			lKey = "BS_NEW_DIRECTORY_TOTAL";
			lMsg = messages.getMessage(lKey, new Integer(newDirCount));
			backupSetEvent.fireLogInfoEvent(lMsg);
			lKey = "BS_UPDATED_FILE_TOTAL";
			lMsg = messages.getMessage(lKey, new Integer(updatedFileCount));
			backupSetEvent.fireLogInfoEvent(lMsg);
			lKey = "BS_DELETED_FILE_TOTAL";
			lMsg = messages.getMessage(lKey, new Integer(deletedFileCount));
			backupSetEvent.fireLogInfoEvent(lMsg);
			lKey = "BS_DELETE_DIRECTORY_TOTAL";
			lMsg = messages.getMessage(lKey, new Integer(deletedDirCount));
			backupSetEvent.fireLogInfoEvent(lMsg);
			lKey = "BS_MOVED_FILE_TOTAL";
			lMsg = messages.getMessage(lKey, new Integer(movedFileCount));
			backupSetEvent.fireLogInfoEvent(lMsg);
			lKey = "BS_UPDATE_PERMISSION_TOTAL";
			if (BuildFlags.isMac)
			{
				lKey = "BS_UPDATE_RESOURCE_TOTAL";
			}
			lMsg = messages.getMessage(lKey, new Integer(permissionUpdateCount));
			backupSetEvent.fireLogInfoEvent(lMsg);
		}
		finally
		{
			backupSetEvent.removeListener(listener);
		}
	}

	/**
	 * generate the new file list based on our policies
	 * @param pOldList BackupFileList the old file list
	 * @param pNewList BackupFileList the new file list
	 */
	protected final void genNewFileList(BackupFileList pOldList,
										BackupFileList pNewList,
										boolean pUpdatePermission) throws IOException
	{
		if (cancelled)
		{
			return;
		}
		// to free unused memory
		if (((++gcCounter) & 0x3f) == 0)
		{
			System.gc();
            System.runFinalization();
		}
		Log.debug("genNewFileList", "");
		BackupFileEntry fiLocal, fiRemote = null;
		Collection remoteChildren = null;
		Iterator localiter = pNewList.iterateEntries();
		if (pOldList == null || !localiter.hasNext())
		{
			remoteChildren = new LinkedList();
		}
		else
		{
			remoteChildren = pOldList.getChildren();
		}
		loop:while (localiter.hasNext() == true)
		{
			fiLocal = (BackupFileEntry) localiter.next();

			if (fiLocal.isDirectory()) //this is a folder
			{
				BackupTreeNode newNode = new
					BackupTreeNode(pNewList.getTreeRoot(),
								   fiLocal.getFilePath(),
								   fiLocal.getLastModified());

				String folderPath = fiLocal.getFilePath();
				boolean matchremotedir = false;
				if ( (remoteChildren != null) &&
					(remoteChildren.size() != 0))
				{
					Iterator remoteiter = remoteChildren.iterator();
					loop2:while (remoteiter.hasNext() == true)
					{
						fiRemote = (BackupFileEntry) remoteiter.next();
						if (fiRemote.isDirectory()) //this is a folder
						{
							String folderPathTmp = fiRemote.getFilePath();
							if (isSamePath(fiRemote.getFilePath(), folderPath))
							{
								matchremotedir = true;
								// we have got a well-matched target child and it has sub dirs
								// we have to clear the files under this directory from remote list
								//We should check the permission file here
								if ("FILE".equals(backupSet.getType()))
								{
									boolean flag1 = !isEqualPermission(fiLocal, fiRemote);
									boolean flag2 = flag1 && !isSamePermission(fiLocal.
										getFilePermission(), fiRemote.getFilePermission());
									if (flag1 && flag2)
									{
										Log.debug("BackupSetChangeFile",
											   "Update Permission: " +
											   "'New=" +
											   fiLocal.getFilePermission() +
											   ", Old=" +
											   fiRemote.getFilePermission() + "'");
										if (pUpdatePermission)
										{
											permissionFiles.add(folderPath,
												fiLocal.
												copy());
											permissionUpdateCount++;
										}
									}
								}
								RemoteFileTree md = new RemoteFileTree(pOldList.
									getTreeRoot(),
									folderPathTmp);

								genNewFileList(md, newNode, pUpdatePermission);
								// we are done with this local child
								remoteiter.remove();
								break loop2;
							}
						}
					}
					if (!matchremotedir)
					{
						newFiles.add(folderPath,
							fiLocal.copy());
						++newDirCount;
						Log.debug("BackupSetChangeFile", "Add Directory: " +
							   folderPath);
						genNewFileList( null, newNode,
									   pUpdatePermission);
						continue loop;
					}
				}
				else
				{
					newFiles.add(folderPath, fiLocal.
									copy());
					++newDirCount;
					Log.debug("BackupSetChangeFile",
						   "Add Directory: " + folderPath);

					genNewFileList( null, newNode, pUpdatePermission);
					continue loop;
				}
			} //end of this Local is a folder
			else
			{
				String fiLocalPath = fiLocal.getFileName();
				long modifyTime = fiLocal.getLastModified();

				fiRemote = null;
				if ( (remoteChildren != null) &&
					(remoteChildren.size() != 0))
				{
					Iterator iter = remoteChildren.iterator();
					loop2:while (iter.hasNext() == true)
					{
						fiRemote = (BackupFileEntry) iter.next();

						if (fiRemote.isFile()) //this is a file
						{
							if (isSamePath(fiRemote.getFileName(), fiLocalPath))
							{
								boolean timeEqual = (modifyTime ==
													 fiRemote.getLastModified());
								if (!timeEqual)
								{
									// tolerate a one-hour difference for files on
									// network paths when the sizes are the same
									if (Math.abs(Math.abs(modifyTime -
										fiRemote.getLastModified()) - 3600000L) <
										1000L
										&&
										fiLocal.getLocalPath().startsWith("\\\\"))
									{
										if (fiRemote.getFileSize() == fiLocal.getFileLength())
										{
											timeEqual = true;
										}
									}
								}
								if (timeEqual)
								{
									//Check the permission is changed or not
									if ("FILE".equals(backupSet.getType()))
									{
										boolean flag1 = !isEqualPermission(fiLocal,
											fiRemote);
										boolean flag2 = flag1 && !isSamePermission(
											fiLocal.getFilePermission(),
											fiRemote.getFilePermission());
										if (flag1 && flag2)
										{
											Log.debug("BackupSetChangeFile",
												   "Update Permission: " +
												   "'New=" +
												   fiLocal.getFilePermission() +
												   ", Old=" +
												   fiRemote.getFilePermission() + "'");
											if (pUpdatePermission)
											{
												permissionFiles.add(
													fiLocalPath,
													fiLocal.copy());
												permissionUpdateCount++;
											}
										}
									}

									if (trackUnchanged)
									{
										unchangedFiles.add(fiLocalPath,
											fiLocal.copy());
										++unchangedFileCount;
									}
								}
								else
								{
									fiLocal.setJobId(fiRemote.getJobId());
									fiLocal.setJobTime(fiRemote.getJobTime());
									fiLocal.setIndexInfo(fiRemote.getIndexInfo());
									fiLocal.setDeltaInfo(fiRemote.getDeltaInfo());
									updatedFiles.add(fiLocalPath,
										fiLocal.copy());
									++updatedFileCount;
									totalSize += fiLocal.getFileSize();
                                    if(!isSamePath(fiLocalPath,"SystemState.bkf")){
                                         this.hasUserFiles = true;
                                    }
								}
								iter.remove();
								continue loop;
							}
						}
					}
				} //end of matching one remote child
				//No such file
				else
				{
					newFiles.add(fiLocalPath,
						fiLocal.copy());
					++newFileCount;
					totalSize += fiLocal.getFileSize();
                    if(!isSamePath(fiLocalPath,"SystemState.bkf")){
                        this.hasUserFiles = true;
                    }
					continue loop;
				}
				newFiles.add(fiLocalPath,
					fiLocal.copy());
				++newFileCount;
				totalSize += fiLocal.getFileSize();
				Log.debug("BackupSetChangeFile", "Add File: " + fiLocalPath);
				if(!isSamePath(fiLocalPath,"SystemState.bkf")){
                    this.hasUserFiles = true;
                }
			}
		} //end of loop

	}

	/**
	 * generate the deleted files list
	 * @param pOldList BackupFileList the old file list
	 * @param pNewList BackupFileList the new file list
	 */
	protected void genDeletedFileList(BackupFileList pOldList,
									  BackupFileList pNewList) throws IOException
	{
	    // Check if we have at least one user file(s), for database backup sets only.
	    // The "SystemState.bkf" file is not considered a user file.
	    if (isDatabaseApp() && !hasUserFiles)
	    {
			throw new IOException(messages.getMessage("NO_FILE_UPLOAD"));
	    }
	    
		if (cancelled)
			{
				return;
			}

		// to free unused memory
		if ( ((++gcCounter) & 0x3f) == 0)
		{
			System.gc();
			System.runFinalization();
		}
		//Get one folder information from the old file list
		BackupFileEntry fiLocal, fiRemote;
		Collection remoteChildren;
		Iterator localiter = pOldList.iterateEntries();
		if (pNewList == null || !localiter.hasNext())
		{
			remoteChildren = new LinkedList();
		}
		else
		{
			remoteChildren = pNewList.getChildren();
		}
		loop:while (localiter.hasNext() == true)
		{
			fiLocal = (BackupFileEntry) localiter.next();

			if (fiLocal.isDirectory())
			{

				RemoteFileTree md2 = new RemoteFileTree(pOldList.getTreeRoot(),
					fiLocal.getFilePath());
				String fiLocalPath = fiLocal.getFilePath();
				boolean matchlocaldir = false;
				if ( (remoteChildren != null) && (remoteChildren.size() != 0))
				{
					Iterator remoteiter = remoteChildren.iterator();
					loop2:while (remoteiter.hasNext() == true)
					{
						fiRemote = (BackupFileEntry) remoteiter.next();
						if (fiRemote.isDirectory())
						{
							String pathTmp = fiRemote.getFilePath();
                            Log.debug("equals","6");
							if (isSamePath(fiLocal.getFilePath(), pathTmp))
							{
								matchlocaldir = true;
								BackupTreeNode newNode = new
									BackupTreeNode(
									pNewList.getTreeRoot(),
									pathTmp,
									fiRemote.getLastModified());
								genDeletedFileList(md2, newNode);
								// we can remove all of those files which is under us
								// and mark us as found ;
								remoteiter.remove();
								continue loop;
							}
						}
					}
					if (!matchlocaldir)
					{
						// skip empty network or removable drives
						File file = new File(fiLocalPath);
						if ( ( (shouldSkipEntry(fiLocal) &&
								!"\\\\".equals(fiLocalPath) &&
								!"\\\\".equals(file.getParent())
								)))
						{
							continue;
						}

						genDeletedFileList(md2, null);
						if (canDelete() &&
							(!skippedNetworkPath.startsWith(fiLocalPath)))
						{
							deletedFiles.add(fiLocalPath,
								fiLocal.copy());
							++deletedDirCount;
							Log.debug("BackupSetChangeFile",
								   "Delete Directory: " + fiLocalPath);
						}
						continue loop;
					}
				}
				else
				{
					// skip empty network or removable drives
					File file = new File(fiLocalPath);
					if ( ( (shouldSkipEntry(fiLocal) &&
							!"\\\\".equals(fiLocalPath) &&
							!"\\\\".equals(file.getParent())
							)))
					{
						continue;
					}

					genDeletedFileList(md2, null);

					if (canDelete() &&
						(!skippedNetworkPath.startsWith(fiLocalPath)))
					{
						deletedFiles.add(fiLocalPath,
							fiLocal.copy());
						++deletedDirCount;
						Log.debug("BackupSetChangeFile", "Delete Directory: " +
							   fiLocalPath);
					}
					continue;
				}
			} //end of this local file is a folder

			else
			{
				String fiLocalPath = fiLocal.getFileName();

				if ( (remoteChildren != null) &&
					(remoteChildren.size() != 0))
				{
					Iterator iter = remoteChildren.iterator();
					loop2:while (iter.hasNext() == true)
					{
						fiRemote = (BackupFileEntry) iter.next();

						if (fiRemote.isFile())
						{
							if (isSamePath(fiRemote.getFileName(), fiLocalPath))
							{
								iter.remove();
								continue loop;
							}
						}
					}
					//No such file, delete this file
					if ( (canDelete()))
					{
						deletedFiles.add(fiLocalPath,
							fiLocal.copy());
						++deletedFileCount;
						Log.debug("BackupSetChangeFile", "Delete File: "
							   + fiLocalPath);
					}
					continue loop;
				} //end of matching one remote child
				//No such file
				else
				{
					//Delete this file
					if ( (canDelete()))
					{
						deletedFiles.add(fiLocalPath,
							fiLocal.copy());
						++deletedFileCount;
						Log.debug("BackupSetChangeFile", "Delete File: "
							   + fiLocalPath);
					}
					continue loop;
				}
			}
		} //end of loop

	}

	/**
	 * canDelete - Returns whether the files and folders should be marked for deletion.
	 * Note: This method may be overridden by subclasses.
	 */
	protected boolean canDelete()
	{
		return true;
	}

	/**
	 * Match moved files from the new and deleted lists
	 */
	protected final void matchMovedFiles() throws IOException
	{
		if (this.newFileCount < this.deletedFileCount)
		{
			Iterator lTmp = null;
			BackupFileEntry fiNew = null;
			BackupFileEntry fiDeleted = null;
			Iterator iterNew = newFiles.entries();
			while (iterNew.hasNext())
			{
				if (cancelled) return;
				// to free unused memory
				if ( ((++gcCounter) & 0x7f) == 0)
				{
					System.gc();
					System.runFinalization();
				}
				fiNew = (BackupFileEntry) iterNew.next();
				String newPath = fiNew.getFilePath();
				String fileName = fiNew.getFileName();
				long len = fiNew.getFileLength();

				lTmp = deletedFiles.findByName(fileName).iterator();
				while (lTmp.hasNext())
				{
					// check for cancel signal
					if (cancelled) return;

					fiDeleted = (BackupFileEntry) lTmp.next();
					if (fiNew.getLastModified() == fiDeleted.getLastModified())
					{
						try
						{
							fiDeleted.getDeltaInfo();
							if (fiDeleted.getFileSize() == len)
							{
                                			    BackupFileEntry lFile = fiDeleted.copy();
							    lFile.setFilePath(fiNew.getFilePath());
							    // carry the new permission over to the moved entry
							    lFile.setFilePermission(fiNew.getFilePermission());
							    movedFiles.add(fileName, lFile);
							    ++movedFileCount;
							    deletedFiles.remove(fiDeleted);
							    --deletedFileCount;
							    newFiles.remove(fiNew);
							    --newFileCount;
							    break;
							}
						}

						catch (Exception e)
						{
							backupSetEvent.fireFSErrorEvent(e.getMessage());
						}
					}
				}
			}

			return;
		}
		else
		{
			BackupFileEntry fiDeleted = null;
			BackupFileEntry fiNew2 = null;
			Iterator lTmp = null;
			Iterator iterDeleted = deletedFiles.entries();
			while (iterDeleted.hasNext())
			{
				if (cancelled) return;
				// to free unused memory
				if ( ((++gcCounter) & 0x7f) == 0)
				{
					System.gc();
					System.runFinalization();
				}
				fiDeleted = (BackupFileEntry) iterDeleted.next();
				String deletePath = fiDeleted.getFileName();

				// to match moved files
				lTmp = newFiles.findByName(deletePath).iterator();
				while (lTmp.hasNext())
				{
					if (cancelled) return;
					fiNew2 = (BackupFileEntry) lTmp.next();
					if (fiDeleted.getLastModified() == fiNew2.getLastModified())
					{
						String oldPath = fiNew2.getFilePath();
						long fileSize = fiNew2.getFileLength();
						try
						{
							fiDeleted.getDeltaInfo();
							if (fileSize ==
								fiDeleted.getFileSize())
							{
							    BackupFileEntry lFile = fiDeleted.copy();
							    lFile.setFilePath(fiNew2.getFilePath());
							    // carry the new permission over to the moved entry
							    lFile.setFilePermission(fiNew2.getFilePermission());
							    movedFiles.add(deletePath, lFile);
							    ++movedFileCount;
							    deletedFiles.remove(fiDeleted);
							    --deletedFileCount;
							    newFiles.remove(fiNew2);
							    --newFileCount;
							    break;
							}
						}
						catch (Exception e)
						{
							// ignored, the entry is not treated as moved
						}
					}

				}

			}
		}
	}

	/**
	 * this is an alternative move detection method to match moved files from the
	 * new and deleted lists by comparing files' modification time and contents.
	 */
	protected final void matchMovedFilesByContent() throws IOException
	{
		if (this.newFileCount < this.deletedFileCount)
		{
			Iterator lTmp = null;
			BackupFileEntry fiNew = null;
			BackupFileEntry fiDeleted = null;
			Iterator iterNew = newFiles.entries();
			while (iterNew.hasNext())
			{
				if (cancelled) return;
				// to free unused memory
				if ( ((++gcCounter) & 0x7f) == 0)
				{
					System.gc();
					System.runFinalization();
				}
				fiNew = (BackupFileEntry) iterNew.next();
				String newPath = fiNew.getFileName();

				lTmp = deletedFiles.findByName(newPath).iterator();
				while (lTmp.hasNext())
				{
					if (cancelled) return;
					fiDeleted = (BackupFileEntry) lTmp.next();
					if (fiNew.getLastModified() == fiDeleted.getLastModified())
					{
						// if the modification time are the same,
						// we then check their content
						if(isSameContent(fiDeleted, fiNew))
						{
							BackupFileEntry lFile = fiDeleted.copy();
							// carry the new permission over to the moved entry
							lFile.setFilePermission(fiNew.getFilePermission());
							lFile.setFilePath(fiNew.getFilePath());
							movedFiles.add(newPath, lFile);
							++movedFileCount;
							deletedFiles.remove(fiDeleted);
							--deletedFileCount;
							newFiles.remove(fiNew);
							--newFileCount;
							break;
						}
					}
				}
			}

			return;
		}
		else
		{
			BackupFileEntry fiNew = null;
			BackupFileEntry fiDeleted = null;
			Iterator lTmp = null;
			Iterator iterDeleted = deletedFiles.entries();
			while (iterDeleted.hasNext())
			{
				if (cancelled) return;
				// to free unused memory
				if ( ((++gcCounter) & 0x7f) == 0)
				{
					System.gc();
					System.runFinalization();
				}
				fiDeleted = (BackupFileEntry) iterDeleted.next();
				String deletePath = fiDeleted.getFileName();

				// to match moved files
				lTmp = newFiles.findByName(deletePath).iterator();
				while (lTmp.hasNext())
				{
					if (cancelled) return;
					fiNew = (BackupFileEntry) lTmp.next();
					if (fiDeleted.getLastModified() == fiNew.getLastModified())
					{
						// if the modification time are the same,
						// we then check their content
						if(isSameContent(fiDeleted, fiNew))
						{
							BackupFileEntry lFile = fiDeleted.copy();
							// carry the new permission over to the moved entry
							lFile.setFilePermission(fiNew.getFilePermission());
							lFile.setFilePath(fiNew.getFilePath());
							movedFiles.add(deletePath, lFile);
							++movedFileCount;
							deletedFiles.remove(fiDeleted);
							--deletedFileCount;
							newFiles.remove(fiNew);
							--newFileCount;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns whether the generation has been cancelled
	 * @return boolean
	 */
	protected final boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Checking whether a path is network path root or not
	 * @param pPath the file folder
	 * @return boolean
	 */
	protected static final boolean isNetworkRoot(String pPath)
	{
		if (BuildFlags.isMac)
		{
			String macPrefix2 = "/Volumes/";
			if ("/".equals(pPath) || macPrefix2.equals(pPath))
			{
				return true;
			}
			String trimmedPath = StringUtil.trimTrailing(pPath, "/");
			if (trimmedPath.startsWith(macPrefix2) &&
						trimmedPath.length() > macPrefix2.length() &&
						trimmedPath.indexOf("/", macPrefix2.length() + 1) == -1)
			{
				File f = new File(pPath);
				if (f.isDirectory())
				{
					return true;
				}
			}
		}

		if (BuildFlags.isWindows)
		{
			String winPrefix2 = "\\\\";

			if (pPath.startsWith(winPrefix2))
			{
				if (pPath.startsWith("\\\\?\\"))
				{
					return false;
				}
				pPath = StringUtil.trimLeading(pPath, winPrefix2);
				pPath = StringUtil.trimTrailing(pPath, "\\");
				int i = pPath.indexOf("\\");
				if (i == -1)
				{
					return true;
				}
				else if (pPath.indexOf("\\", i + 1) == -1)
				{
					return true;
				}
			}
		}
		else if (BuildFlags.isLinux || BuildFlags.isUnix)
		{
			// no network root detection on these platforms
		}
		return false;
	}

	protected static final boolean isRemovableDriveType(String pDriveType)
	{
		if (BuildFlags.isWindows)
		{
			if ("".equals(pDriveType))
			{
				return false;
			}
			int i;
			try
			{
				i = Integer.parseInt(pDriveType);
			}
			catch (Exception ex)
			{
				return false;
			}
			if (i == 6 || i == 2)
			{
				return true;
			}
		}
		return false;
	}

	public final Iterator iterateNewFiles()
	{
		return newFiles.entries();
	}

	public final Iterator iterateUpdatedFiles()
	{
		return updatedFiles.entries();
	}

	public final Iterator iterateDeletedFiles()
	{
		return deletedFiles.entries();
	}

	public final Iterator iterateMovedFiles()
	{
		return movedFiles.entries();
	}

	public final Iterator iterateUnchangedFiles()
	{
		return unchangedFiles.entries();
	}

	public final Iterator iteratePermissionFiles()
	{
		return permissionFiles.entries();
	}

	/**
	 * Returns total number of deleted files
	 * @return int
	 */
	public final int getDeletedFileListSize()
	{
		return deletedFiles.size();
	}

	/**
	 * Returns total number of moved files
	 * @return int
	 */
	public final int getMovedFileListSize()
	{
		return movedFiles.size();
	}

	/**
	 * Returns total number of permission change files
	 * @return int
	 */
	public final int getPermissionFileListSize()
	{
		return permissionFiles.size();
	}

    /**
     * match the two file content
     * @param f1 BackupFileEntry
     * @param f2 BackupFileEntry
     * @return boolean
     */
    private final boolean isSameContent( BackupFileEntry f1, BackupFileEntry f2)throws IOException
    {
    	// CRC checksum
        Checksum lCheckSum1 = new CRC32();
        Checksum lCheckSum2 = new CRC32();

        InputStream in = null;
        try
        {
        	// Compute checksum of the second file
			final int BUFF_SIZE = 1024 * 4;
			byte[] lBuf = new byte[BUFF_SIZE];
			//根据buf创建checkedinputstream用于计算crc
			in = new CheckedInputStream(new BufferedInputStream(new FileInputStream(f2.getFile()), BUFF_SIZE), lCheckSum2);
		    for (int len; (len = in.read(lBuf)) != -1; )
		    	{		    		;
		    	}
	    	in.close();

	    	if (f1.getFile().getName().endsWith(".zip"))
	    	{
				//根据zip文件创建zipinputstream取出文件流仍旧使用checkinputstream
				ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(f1.getFile()), BUFF_SIZE));
				in = new CheckedInputStream(zipIn, lCheckSum1);
				zipIn.getNextEntry();
	    	}
	    	else
	    	{
				//根据buf创建checkedinputstream用于计算crc
				in = new CheckedInputStream(new BufferedInputStream(new FileInputStream(f1.getFile()), BUFF_SIZE), lCheckSum1);
	    	}

    		for (int len; (len = in.read(lBuf)) != -1; )
    		{    			;
    		}
            in.close();
        }
        finally
        {
        	if (in != null)
            {
                in.close();
           }
        }

        if(lCheckSum1.getValue() == lCheckSum2.getValue())
        {
        	return true;
        }
        return false;
    }

	/**
	 * Returns total number of new files
	 * @return int
	 */
	public final int getNewFileCount()
	{
		return newFileCount;
	}

	/**
	 * Returns total number of updated files
	 * @return int
	 */
	public final int getUpdatedFileCount()
	{
		return updatedFileCount;
	}

	/**
	 * Returns total number of deleted files
	 * @return int
	 */
	public final int getDeletedFileCount()
	{
		return deletedFileCount;
	}

	/**
	 * Returns total number of moved files
	 * @return int
	 */
	public final int getMovedFileCount()
	{
		return movedFileCount;
	}

	/**
	 * Returns total number of permission change files
	 * @return int
	 */
	public final int getPermissionUpdateCount()
	{
		return permissionUpdateCount;
	}

	public void onGenerateChanges(BackupFileList pOldList,
								  BackupFileList pNewList) throws IOException
	{
	}


	/**
	 * Check whether two permission is Same
	 * @param pDefPerm String
	 * @param pRemotePerm String
	 * @return boolean
	 */
	public final boolean isSamePermission(String pDefPerm, String pRemotePerm)
	{
		Log.debug("isSamePermission", pDefPerm + " , " + pRemotePerm);
		try
		{
			if (BuildFlags.COMPARE_PERMISSION_LENGTH)
			{
				try
				{
					int defPermSize = pDefPerm.getBytes("UTF8").length;
					int remotePermSize = pRemotePerm.getBytes("UTF8").length;
					int aiSize = "AI".getBytes("UTF8").length;
					return (Math.abs(defPermSize - remotePermSize) == aiSize);
				}
				catch (UnsupportedEncodingException ex)
				{
					return false;
				}
			}
			else
			{
				if (macForkOs)
				{
					Log.debug("isSamePermission", "IS_MAC_FORK_OS");
					if ("".equals(pDefPerm) || pDefPerm == null ||
							"".equals(pRemotePerm) || pRemotePerm == null)
					{
						return false;
					}
					else
					{
						String sdLabel = "INFO=";
						String rsrcLabel = "FORK=";

						int sdIndex1 = pDefPerm.indexOf(sdLabel);
						int rsrcIndex1 = pDefPerm.indexOf(rsrcLabel);

						if (sdIndex1 < 0 || rsrcIndex1 < 0)
						{
							return false;
						}
						String sd1 = pDefPerm.substring(sdIndex1 + sdLabel.
							length(),
							rsrcIndex1);
						String rsrc1 = pDefPerm.substring(rsrcIndex1 +
							rsrcLabel.length());
						int sdIndex2 = pRemotePerm.indexOf(sdLabel);
						int rsrcIndex2 = pRemotePerm.indexOf(rsrcLabel);
						if (sdIndex2 < 0 || rsrcIndex2 < 0)
						{
							return false;
						}
						String sd2 = pRemotePerm.substring(sdIndex2 + sdLabel.
							length(),
							rsrcIndex2);
						String rsrc2 = pRemotePerm.substring(rsrcIndex2 +
							rsrcLabel.length());
						if ( (rsrc1.equals(rsrc2)) && isSameSecurityDescriptor(sd1, sd2))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}
				else
				{
					return pDefPerm.equals(pRemotePerm);
				}
			}
		}
		catch (Exception e)
		{
			Log.debug("BackupSetChangeFile", e.getMessage());
			return false;
		}

	}

	/**
	 * For comparing two SecurityDescriptor string
	 * @param pDefPerm String
	 * @param pRemotePerm String
	 * @return boolean
	 */
	public final boolean isSameSecurityDescriptor(String pDefPerm,
												  String pRemotePerm)
	{
		try
		{
			byte[] arry1 = ByteUtil.decode(pDefPerm);
			byte[] arry2 = ByteUtil.decode(pRemotePerm);
			if (arry1 == null || arry2 == null)
			{
				return false;
			}

		// field
			byte[] revision1 = new byte[2];
			byte[] subAuthority1 = new byte[8];
			byte[] crc1 = new byte[4];
			byte[] revision2 = new byte[2];
			byte[] subAuthority2 = new byte[8];
			byte[] crc2 = new byte[4];

			// change the value
			for (int i = 14; i < 16; i++)
			{
				revision1[i - 14] = arry1[i];
				revision2[i - 14] = arry2[i];
				Arrays.fill(arry1, i, i + 1, (byte) 0);
				Arrays.fill(arry2, i, i + 1, (byte) 0);

			}
			for (int i = 40; i < 48; i++)
			{
				subAuthority1[i - 40] = arry1[i];
				subAuthority2[i - 40] = arry2[i];
				Arrays.fill(arry1, i, i + 1, (byte) 0);
				Arrays.fill(arry2, i, i + 1, (byte) 0);
			}
			for (int i = 136; i < 140; i++)
			{
				crc1[i - 136] = arry1[i];
				crc2[i - 136] = arry2[i];
				Arrays.fill(arry1, i, i + 1, (byte) 0);
				Arrays.fill(arry2, i, i + 1, (byte) 0);
			}

			if (Arrays.equals(arry1, arry2))
			{
				return true;
			}
			else
			{
				// we have to change back the field
				for (int i = 14; i < 16; i++)
				{
					Arrays.fill(arry1, i, i + 1, revision1[i - 14]);
					Arrays.fill(arry2, i, i + 1, revision2[i - 14]);
				}
				for (int i = 40; i < 48; i++)
				{
					Arrays.fill(arry1, i, i + 1, subAuthority1[i - 40]);
					Arrays.fill(arry2, i, i + 1, subAuthority2[i - 40]);
				}
				for (int i = 136; i < 140; i++)
				{
					Arrays.fill(arry1, i, i + 1, crc1[i - 136]);
					Arrays.fill(arry2, i, i + 1, crc2[i - 136]);
				}

			}

			return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Returns true if the specified path starts with one of the drive roots,
	 * otherwise false
	 * @param pPath String
	 * @return boolean
	 */
	public final boolean isUnderExcludedRoot(String pPath)
	{
		String[] roots = DriveUtil.listDrives();
		for (int i = 0; i < roots.length; i++)
		{
			if (pPath.startsWith(roots[i]))
			{
				return true;
			}
		}
		return false;
	}


	public final boolean shouldSkipEntry(BackupFileEntry pFile)
	{
		if (BuildFlags.isWindows)
		{
			String path = pFile.getFilePath();
			File file = new File(path);

			boolean isEmptyFolder = backupSet.isBackupSource(path) ||
				(backupSet.isFilterSource(path)) ||
				backupSet.isExcludedFile(file);

			if (backupSet.getType().equals("FILE"))
			{
				if (isNetworkRoot(pFile.getBackupRoot())) // network drive root
				{
					if (isEmptyFolder)
					{
						if("\\\\".equals(path) || "\\\\".equals(file.getParent())
								)
						{
							// skipped without a warning
							return true;
						}

						String msg = messages.getMessage(
							"BS_SKIPPING_EMPTY_NETWORK_DRIVE",
							pFile.getBackupRoot());
						backupSetEvent.fireLogWarnEvent(
							msg);
						backupSetEvent.fireLogServerWarnEvent(
							msg);
						skippedNetworkPath = path;
						return true;
					}
				}
				else
				{
					if (isRemovableDriveType(pFile.getDriveType()) &&
						!isUnderExcludedRoot(pFile.getBackupRoot()))
					{
						if (isEmptyFolder)
						{
							String msg = messages.getMessage(
								"BS_SKIPPING_EMPTY_REMOVABLE_DRIVE",
								pFile.getBackupRoot());
							backupSetEvent.fireLogWarnEvent(msg);
							backupSetEvent.fireLogServerWarnEvent(msg);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public final int getTotalCount()
	{
		return newFileCount + updatedFileCount + deletedFileCount + movedFileCount +
			unchangedFileCount + permissionUpdateCount + deletedDirCount +
			newDirCount;
	}

	public final long getTotalSize()
	{
		return totalSize;
	}
    
    /**
     * Check if this is a database backup
     */
    private final boolean isDatabaseApp()
    {
        return backupSet.getType().equals("Microsoft Exchange Server")||
			backupSet.getType().equals("Microsoft SQL Server")||
                backupSet.getType().equals("MySQL")||
                backupSet.getType().equals("Oracle Database Server");
    }

	/**
	 * isSamePath
	 *
	 * @param pString1 String
	 * @param pString2 String
	 * @return boolean
	 */
	public final boolean isSamePath(String pString1, String pString2)
	{
		Log.debug("equals", pString1 + " and " + pString2);
		if (BuildFlags.isWindows)
		{
			return pString1.toLowerCase().equals(pString2.toLowerCase());
		}
		else
		{
			Log.debug("equals", pString1.equals(pString2) ? "true" : "false");
			return pString1.equals(pString2);
		}

	}
	/**
	 * Return true if pPath belongs to the file system's root, else false
	 * @param pPath String
	 * @return boolean
	 */
	public final boolean isRootPath(String pPath)
	{
		if (BuildFlags.isWindows)
		{
			String[] roots = DriveUtil.listDrives();
			for (int i = 0; i < roots.length; i++)
			{
				if (pPath.equals(roots[i]))
					{
						return true;
					}
			}
			return false;
		}
		else
		{
			return ("/".equals(pPath));
		}
	}
    /**
     * Check whether two permission is Equal
     * @param fiLocalFolderTmp BackupFileEntry
     * @param fiRemote BackupFileEntry
     * @return boolean
     */
    public final boolean isEqualPermission(BackupFileEntry fiLocalFolderTmp, BackupFileEntry fiRemote)
    {
    	if (!permissionCheckEnabled || !isRootPath(fiLocalFolderTmp.getBackupRoot()))
        {
            Log.debug("isEqualPermission", " fiRemoteChild.getFilePermission(): " + fiRemote.getFilePermission()+" fiLocalChild.getFilePermission(): " + fiLocalFolderTmp.getFilePermission());
            return fiRemote.getFilePermission().equals(fiLocalFolderTmp.getFilePermission());
        }
        else
        {
            String localPermission = fiLocalFolderTmp.getFilePermission();
            String remotePermission = fiRemote.getFilePermission();
            String sdLabel = "ATTR=";
            Log.debug("isEqualPermission", localPermission + " and " + remotePermission);
            int attr1 = localPermission.indexOf(sdLabel) + sdLabel.length();
            int rsrcIndex1 = localPermission.indexOf("SD=");
            if (attr1 < 0 || rsrcIndex1 < 0)
            {
                return fiRemote.getFilePermission().equals(fiLocalFolderTmp.getFilePermission());
            }
            String sd1 = localPermission.substring(rsrcIndex1 + "SD=".length());
            int attr2 = remotePermission.indexOf(sdLabel) + sdLabel.length();
            int rsrcIndex2 = remotePermission.indexOf("SD=");
            if (attr2 < 0 || rsrcIndex2 < 0)
            {
                return fiRemote.getFilePermission().equals(fiLocalFolderTmp.getFilePermission());
            }
            String sd2 = remotePermission.substring(rsrcIndex2 + "SD=".length());
            return sd1.equals(sd2);
        }

    }



}
