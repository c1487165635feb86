/*
 * Connects Java to a native MAPI library to browse Exchange mailboxes and public folders, save
 * messages to local .msg files and restore them. One process-wide session is kept in static
 * handles: the logon session, the private mailbox store and the public folder store, plus caches
 * of user display names and opened mailbox handles. getInstance loads the library, checks for
 * Exchange, logs on, opens both stores and reads the user list; releaseSession and refreshSession
 * tear these down in reverse order. Mail paths are backslash-separated: server, then store type,
 * then for mailboxes the escaped user DN, then folder names. removePrefixToValidPath turns such a
 * path into a store-relative folder path before each native call.
 */
package com.ixdaria.afc.microsoft;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import unnamed.BuildFlags;
import unnamed.StringCodec;
import unnamed.StringUtil;

public class MAPIExMessageBackupManager
implements MAPIConstants
{
	/**
	 * Set once the library step and initialize() have run; loadDLL returns at once while it is
	 * true.
	 */
	public static boolean bDllLoaded = false;
	public static String JNI_LIBRARY = "MSMailJNI";

	public static final int MAX_FILENAME_LEN = 128;

	/**
	 * Private mailbox store handle; its reference is the store argument of every mailbox call and
	 * of openUserMailbox.
	 */
	private static MAPIPtr mdbPtr = null;
	/**
	 * Public folder store handle; calls on it pair it with an empty userDN and a zero mailbox
	 * handle.
	 */
	private static MAPIPtr publicPtr = null;
	/**
	 * Logon session handle; every native call takes its reference, so a session must be loaded
	 * before any browsing or saving.
	 */
	private static MAPIPtr sessionPtr = null;

	/**
	 * True only while sessionPtr comes from a logon that has not yet gone through
	 * releaseResources.
	 */
	private static boolean isSession = false;

	/**
	 * Maps an upper-cased user DN to its display name; addMAPIUser is the only code here that
	 * writes to it.
	 */
	private static HashMap hmUser = new HashMap();
	/**
	 * Caches opened mailbox handles keyed by the user DN as passed in, so each mailbox is opened
	 * once per session; closeAllUserMailbox empties it.
	 */
	private static HashMap hmMailBoxPtr = new HashMap();

	public static boolean isRefresh = false;

	/**
	 * Singleton created by getInstance; releaseSession also locks on it.
	 */
	public static MAPIExMessageBackupManager mgr = null;

	public static native void initialize();

	public native long openUserMailbox(long session, long store, String serverName, String userDN);

	private native MAPIPtr logonSession(String profile, String user);

	public native void createProfileWithIProfAdmin(String profile, String serverName, String user);

	private native MAPIPtr getExchangePrivateStore(long session);

	private native MAPIPtr getExchangePublicStore(long session);

	private native void listPublicFolder(MAPINodes nodes, long session, long store, String path, String serverName, boolean subFolder);

	private native void listFolder(MAPINodes nodes, long session, long store, String path, String userDN, long mailBoxPtr, String serverName, boolean subFolder);

	private native void listUser(long session, long store, String serverName);

	public native String getServerName(long session);

	/**
	 * Public folder calls pass "" for userDN and 0 for mailBoxPtr, as savePublicToMessage and
	 * restoreMessage do.
	 */
	public native void saveToMessage(long session, long store, String userDN, long mailBoxPtr, String folderPath, int entryIdLength, byte[] entryIdBytes, String fileName);

	public native boolean isFolderExist(long session, long store, String userDN, long mailBoxPtr, String folderPath);

	public native void createFolder(long session, long store, String userDN, long mailBoxPtr, String parentPath, String folderName);

	public native void restoreMessage(long session, long store, String userDN, long mailBoxPtr, String folderPath, String fileName);

	public native boolean compareEntryIDs(long session, int entryId1Length, byte[] entryId1Bytes, int entryId2Length, byte[] entryId2Bytes);

	public static native boolean isExchangeInstalled();

	public static native void release(long handle);

	public static native boolean isMAPIMessageObjectExist(long session, long store, String userDN, long mailBoxPtr, String folderPath, int entryIdLength, byte[] entryIdBytes, boolean isPublic);

	public native boolean isUserExist(long session, long store, String serverName, String userDN);

	/**
	 * Converts both string IDs to binary form and passes each one's length and bytes to the native
	 * comparison, which runs on the current session.
	 */
	public final boolean compareTwoEntryIDs(String entryId1, String entryId2)
	{
		PT_BINARY id1Binary = new PT_BINARY(entryId1);
		PT_BINARY id2Binary = new PT_BINARY(entryId2);
		return compareEntryIDs(sessionPtr.getRef(), id1Binary.getCB(), id1Binary.getLPB(), id2Binary.getCB(), id2Binary.getLPB());
	}

	private static native boolean releaseResources(long session);

	private static native boolean closeUserMailBox(long mailBoxPtr);

	public static native void releaseMAPI();

	/**
	 * The library must be loaded before isExchangeInstalled, itself native, can run, and the logon
	 * happens only after Exchange is found. A thrown exception leaves getInstance's mgr null.
	 */
	private MAPIExMessageBackupManager()
	throws MSExMessageExpt.ExchangeNotInstalled
	{
		loadDLL();
		if (!isExchangeInstalled()) {
			throw new MSExMessageExpt.ExchangeNotInstalled("MS Exchange not Found!");
		}
		loadSession();
	}

	/**
	 * Does nothing while a session is marked, and reuses an existing sessionPtr instead of logging
	 * on again. The private store is opened before listUsers because listUsers passes mdbPtr to
	 * the native user listing.
	 */
	private final synchronized void loadSession(String profile, String user) {
		if (!isSession) {
			if (sessionPtr == null) {
				sessionPtr = logonSession(profile, user);
			}

			// isSession is set only when logon returned a handle; without one nothing can be opened.
			if (sessionPtr != null) {
				isSession = true;
			} else {
				throw new MSExMessageExpt("[MAPIExMessageBackupManager] logon failed");
			}

			if (mdbPtr == null) {
				mdbPtr = getExchangePrivateStore(sessionPtr.getRef());

				// Runs only when the private store has just been opened, so users are read once
				// per opened store.
				listUsers();
			}

			if (publicPtr == null) {
				publicPtr = getExchangePublicStore(sessionPtr.getRef());
			}
		}
	}

	private final synchronized void loadSession()
	{
		loadSession("Online Backup Manager", BuildFlags.userName.toUpperCase());
	}

	/**
	 * Tears down in a fixed order: cached mailboxes, then both stores, then the session, then
	 * releaseMAPI. It does nothing when no manager exists. If releaseResources returns false,
	 * sessionPtr is kept but isSession is cleared.
	 */
	public static final synchronized void releaseSession()
	{
		// Also holds the manager's lock, which its instance methods take while they use the handles.
		if (mgr != null) synchronized (mgr) {
			closeAllUserMailbox();
			if (mdbPtr != null) {
				mdbPtr.release();
				mdbPtr = null;
			}
			if (publicPtr != null) {
				publicPtr.release();
				publicPtr = null;
			}

			if (isSession) {
				if (releaseResources(sessionPtr.getRef()))
				{
					sessionPtr = null;
				}
				isSession = false;
			} else if (sessionPtr != null) {
				sessionPtr.release();
				sessionPtr = null;
			}

			releaseMAPI();
		}
	}

	/**
	 * Repeats releaseSession's teardown, waits three seconds, re-initializes the native layer,
	 * waits one second and logs on again with the fixed profile and the upper-cased build user
	 * name. Unlike loadSession, it always reopens both stores and re-reads the user list. An
	 * interrupt during either wait leaves every handle released.
	 */
	public final synchronized void refreshSession()
	throws InterruptedException
	{
		closeAllUserMailbox();
		if (mdbPtr != null) {
			mdbPtr.release();
			mdbPtr = null;
		}
		if (publicPtr != null) {
			publicPtr.release();
			publicPtr = null;
		}

		if (isSession) {
			if (releaseResources(sessionPtr.getRef()))
			{
				sessionPtr = null;
			}
			isSession = false;
		} else if (sessionPtr != null) {
			sessionPtr.release();
			sessionPtr = null;
		}

		releaseMAPI();

		Thread.sleep(3000L);

		initialize();

		Thread.sleep(1000L);

		sessionPtr = logonSession("Online Backup Manager", BuildFlags.userName.toUpperCase());
		if (sessionPtr == null) throw new MSExMessageExpt("[MAPIExMessageBackupManager] logon failed");
		mdbPtr = getExchangePrivateStore(sessionPtr.getRef());

		listUsers();

		publicPtr = getExchangePublicStore(sessionPtr.getRef());
	}

	public final synchronized void saveToMessage(long session, long store, String serverName, String userDN, String folderPath, PT_BINARY binary, String messageName)
	{
		// Gets the user's mailbox handle from the cache, opening it on first use, and turns the
		// mail path into a store-relative folder path before the native save.
		saveToMessage(session, store, userDN, getUserMailboxPtr(serverName, userDN), removePrefixToValidPath(folderPath), binary.getCB(), binary.getLPB(), messageName);
	}

	public final synchronized void savePublicToMessage(long session, long store, String serverName, String folderPath, PT_BINARY binary, String messageName)
	{
		saveToMessage(session, store, "", 0L, removePrefixToValidPath(folderPath), binary.getCB(), binary.getLPB(), messageName);
	}

	public final synchronized void saveToMessage(String path, PT_BINARY binary, String messageName)
	{
		// Chooses the store by the second path segment; for mailboxes the third segment is
		// unescaped to get the user DN. A one-segment path or any other store name throws.
		String[] ss = StringUtil.split(path, "\\");
		if (ss.length > 1) {
			if ("Mailbox Store".equals(ss[1]))
				saveToMessage(sessionPtr.getRef(), mdbPtr.getRef(), ss[0], new String(StringCodec.unescapeBytes(ss[2])), path, binary, messageName);
			else if ("Public Folder Store".equals(ss[1]))
				savePublicToMessage(sessionPtr.getRef(), publicPtr.getRef(), ss[0], path, binary, messageName);
			else
				throw new MSExMessageExpt("[MAPIExMessageBackupManager] invalid path syntax");
		}
		else {
			throw new MSExMessageExpt("[MAPIExMessageBackupManager] invalid path syntax");
		}
	}

	/**
	 * Only a subject longer than 128 characters is cut. The cut is applied to the escaped name and
	 * keeps its first 127 characters. The return value is the file name + ".msg" in the local
	 * folder folderPath.
	 */
	public final String saveToMessage(String path, PT_BINARY binary, String folderPath, String subject)
	{
		String fileName = StringCodec.escapeName(subject);
		if (subject.length() > 128)
		{
			fileName = fileName.substring(0, 127);
		}

		// The full local path is both the file name given to the native save and the return value,
		// so the caller can find the file.
		fileName = new StringBuffer().append(folderPath).append(File.separator).append(fileName).append(".msg").toString();
		saveToMessage(path, binary, fileName);
		return fileName;
	}

	public final String saveToMessage(String path, String binaryId, String folderPath, String subject)
	{
		return saveToMessage(path, new PT_BINARY(binaryId), folderPath, subject);
	}

	/**
	 * Mirrors the mail folder under localPath, using the web display form of mailPath, and creates
	 * missing directories. Here the subject is cut before it is escaped, no ".msg" is added, and
	 * the returned File names exactly the path given to the native save.
	 */
	public final File getMailLocalCopyFile(String localPath, String mailPath, String entryId, String subject)
	{
		String dirPath = translatePath(localPath, MAPINodes.getWebDisplayPath(mailPath));
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		if (subject.length() > 128)
		{
			subject = subject.substring(0, 127);
		}
		subject = StringCodec.escapeName(subject);

		String filePath = new StringBuffer().append(dirPath).append(File.separator).append(subject).toString();

		saveToMessage(mailPath, new PT_BINARY(entryId), filePath);

		return new File(filePath);
	}

	/**
	 * Does nothing when the session reference is 0. Missing folders are created one level at a
	 * time, each under its parent, before the import. Example: "SRV\\Mailbox
	 * Store\\DN\\Inbox\\Old" checks "\\Top of Information Store\\Inbox", then "\\Top of
	 * Information Store\\Inbox\\Old".
	 */
	public final synchronized void restoreMessage(String path, String fileName)
	{
		long session = sessionPtr.getRef();
		if (session != 0L)
		{
			String validPath = removePrefixToValidPath(path);

			String[] ss = StringUtil.split(path, "\\");
			if (ss.length < 3) {
				throw sneakyThrow(new Exception(" Cannot create ".concat(String.valueOf(validPath))));
			}

			String serverName = ss[0];
			if (!ss[1].equals("Public Folder Store"))
			{
				String curParent = "\\Top of Information Store";
				String curPath = curParent;
				// A mailbox path needs at least one folder after the DN segment.
				if (ss.length == 3) throw sneakyThrow(new Exception("User not found"));
				String userDN = new String(StringCodec.unescapeBytes(ss[2]));
				for (int i = 3; i < ss.length; i++) {
					curPath = new StringBuffer().append(curPath).append("\\").append(ss[i]).toString();
					if (!isFolderExist(session, mdbPtr.getRef(), userDN, getUserMailboxPtr(serverName, userDN), curPath))
					{
						createFolder(session, mdbPtr.getRef(), userDN, getUserMailboxPtr(serverName, userDN), curParent, ss[i]);
					}
					curParent = curPath;
				}

				restoreMessage(session, mdbPtr.getRef(), userDN, getUserMailboxPtr(serverName, userDN), validPath, fileName);
				return;
			}

			// For public folders the walk runs only when the full folder is missing, and it starts
			// at the third segment under "\\IPM_SUBTREE".
			if (!isFolderExist(sessionPtr.getRef(), publicPtr.getRef(), "", 0L, validPath))
			{
				String curParent = "\\IPM_SUBTREE";
				String curPath = curParent;
				for (int i = 2; i < ss.length; i++) {
					curPath = new StringBuffer().append(curPath).append("\\").append(ss[i]).toString();
					if (!isFolderExist(session, publicPtr.getRef(), "", 0L, curPath))
					{
						createFolder(session, publicPtr.getRef(), "", 0L, curParent, ss[i]);
					}
					curParent = curPath;
				}
			}

			restoreMessage(session, publicPtr.getRef(), "", 0L, validPath, fileName);
		}
	}

	/**
	 * When BuildFlags.useNativeLib is false, the library is not loaded here, but the flag is still
	 * set and initialize() still runs. A SecurityException or UnsatisfiedLinkError is only printed
	 * and leaves bDllLoaded false, so a later call tries again.
	 */
	private final synchronized void loadDLL()
	{
		if (bDllLoaded)
		{
			return;
		}

		try
		{
			if (BuildFlags.useNativeLib) {
				System.loadLibrary(JNI_LIBRARY);
			}

			bDllLoaded = true;

			initialize();
		} catch (SecurityException s) {
			System.out.println("[MAPICaller]SecurityException");
		} catch (UnsatisfiedLinkError u) {
			System.out.println("[MAPICaller]UnsatisfiedLinkError");
		}
	}

	/**
	 * Lazy singleton guarded by the class lock; if the constructor throws, mgr stays null and the
	 * next call tries again.
	 */
	public static final synchronized MAPIExMessageBackupManager getInstance()
	throws MSExMessageExpt.ExchangeNotInstalled
	{
		if (mgr == null) {
			mgr = new MAPIExMessageBackupManager();
		}
		return mgr;
	}

	/**
	 * Drops the server and store segments and puts the store's root folder in their place.
	 * Example: "SRV\\Public Folder Store\\A\\B" becomes "\\IPM_SUBTREE\\A\\B", and "SRV\\Mailbox
	 * Store\\DN\\Inbox\\X" becomes "\\Top of Information Store\\Inbox\\X". Mailbox paths with only
	 * three segments, and other store names, are returned unchanged.
	 */
	private final String removePrefixToValidPath(String path)
	{
		String[] ss = StringUtil.split(path, "\\");
		if (ss.length > 1) {
			if ("Public Folder Store".equals(ss[1]))
			{
				String posPath = path.substring(path.indexOf("\\") + 1, path.length());
				posPath = posPath.substring(posPath.indexOf("\\") + 1, posPath.length());

				path = new StringBuffer().append("\\IPM_SUBTREE\\").append(posPath).toString();
			}
			else if (("Mailbox Store".equals(ss[1])) && (ss.length > 3))
			{
				String posPath = path.substring(path.indexOf("\\") + 1, path.length());
				posPath = posPath.substring(posPath.indexOf("\\") + 1, posPath.length());
				posPath = posPath.substring(posPath.indexOf("\\") + 1, posPath.length());

				path = new StringBuffer().append("\\Top of Information Store\\").append(posPath).toString();
			}

		}

		return path;
	}

	/**
	 * Not synchronized, unlike list. Store names other than the two known ones give false, and a
	 * mailbox path must have at least three segments.
	 */
	public final boolean isMessageExist(String path, String binaryId)
	{
		String[] ss = StringUtil.split(path, "\\");

		String serverName = ss[0];
		String storeName = ss[1];
		PT_BINARY binary = new PT_BINARY(binaryId);
		if (storeName.equals("Public Folder Store"))
		{
			return isMAPIMessageObjectExist(sessionPtr.getRef(), publicPtr.getRef(), "", 0L, removePrefixToValidPath(path), binary.getCB(), binary.getLPB(), true);
		}
		if (storeName.equals("Mailbox Store"))
		{
			String userDN = new String(StringCodec.unescapeBytes(ss[2]));
			return isMAPIMessageObjectExist(sessionPtr.getRef(), mdbPtr.getRef(), userDN, getUserMailboxPtr(serverName, userDN), removePrefixToValidPath(path), binary.getCB(), binary.getLPB(), false);
		}

		return false;
	}

	/**
	 * The depth of the path decides what is listed. An empty path gives one server node, and one
	 * segment gives that server's store-type nodes. With two segments, the mailbox store gives the
	 * cached users and the public store gives its root. With three segments, a mailbox gives the
	 * user's top-level folders. Deeper paths list the translated folder, and the last native
	 * argument is false at the first folder level below the root and true below that.
	 */
	public final synchronized MAPINodes list(String path)
	{
		MAPINodes nodes = new MAPINodes();
		if (path.equals("")) {
			String serverName = getServerName(sessionPtr.getRef());
			nodes.addMAPINode(serverName, serverName, "SERVER_TYPE", true);
			return nodes;
		}
		String[] ss = StringUtil.split(path, "\\");
		if (ss.length == 1)
		{
			nodes.addMAPITypeNode(ss[0]);
		} else {
			String serverName = ss[0];
			String storeType = ss[1];
			if (storeType.equals("Public Folder Store")) {
				if (ss.length == 2) {
					listPublicFolder(nodes, sessionPtr.getRef(), publicPtr.getRef(), "", serverName, false);
				}
				else {
					path = removePrefixToValidPath(path);
					listPublicFolder(nodes, sessionPtr.getRef(), publicPtr.getRef(), path, serverName, ss.length != 3);
				}
			} else if (storeType.equals("Mailbox Store")) {
				if (ss.length == 2) {
					for (Iterator i = hmUser.entrySet().iterator(); i.hasNext(); )
					{
						Map.Entry mapEntry = (Map.Entry)i.next();
						String dn = (String)mapEntry.getKey();
						nodes.addMAPIUserNode(serverName, (String)mapEntry.getValue(), "USER_TYPE", dn);
					}
				} else if (ss.length == 3) {
					String userDN = new String(StringCodec.unescapeBytes(ss[2]));
					listFolder(nodes, sessionPtr.getRef(), mdbPtr.getRef(), "", userDN, getUserMailboxPtr(serverName, userDN), serverName, false);
				}
				else
				{
					String userDN = new String(StringCodec.unescapeBytes(ss[2]));
					path = removePrefixToValidPath(path);
					listFolder(nodes, sessionPtr.getRef(), mdbPtr.getRef(), path, userDN, getUserMailboxPtr(serverName, userDN), serverName, ss.length != 4);
				}
			}

		}

		return nodes;
	}

	/**
	 * One segment must match the session's server name, or the method throws. Two segments are
	 * always accepted. For a three-segment mailbox path the user's existence is checked instead of
	 * a folder. Unknown store names give false.
	 */
	public final boolean isFolderExist(String path)
	throws MSExMessageExpt, MSExMessageExpt.UserNotFoundExpt
	{
		String[] ss = StringUtil.split(path, "\\");
		if (ss.length == 1)
		{
			if (ss[0].equals(getServerName(sessionPtr.getRef())))
				return true;
			throw new MSExMessageExpt("Server Not Found");
		}if (ss.length == 2)
			return true;
		if (ss.length == 3) {
			String serverName = ss[0];
			String storeType = ss[1];
			if (storeType.equals("Public Folder Store"))
			{
				path = removePrefixToValidPath(path);
				return isFolderExist(sessionPtr.getRef(), publicPtr.getRef(), "", 0L, path);
			}
			if (storeType.equals("Mailbox Store"))
			{
				String userDN = new String(StringCodec.unescapeBytes(ss[2]));

				if (isUserExist(sessionPtr.getRef(), mdbPtr.getRef(), serverName, userDN)) {
					return true;
				}

				throw new MSExMessageExpt.UserNotFoundExpt();
			}

		}
		else
		{
			String serverName = ss[0];
			String storeType = ss[1];
			if (storeType.equals("Public Folder Store"))
			{
				path = removePrefixToValidPath(path);
				return isFolderExist(sessionPtr.getRef(), publicPtr.getRef(), "", 0L, path);
			}
			if (storeType.equals("Mailbox Store"))
			{
				String userDN = new String(StringCodec.unescapeBytes(ss[2]));
				path = removePrefixToValidPath(path);
				return isFolderExist(sessionPtr.getRef(), mdbPtr.getRef(), userDN, getUserMailboxPtr(serverName, userDN), path);
			}

		}

		return false;
	}

	/**
	 * Needs at least server, store and a third segment, or it throws through sneakyThrow. At the
	 * user level of a mailbox path, the folder is created directly under "\\Top of Information
	 * Store".
	 */
	public final void createFolder(String path, String folderName)
	{
		String[] ss = StringUtil.split(path, "\\");
		if (ss.length < 3) {
			throw sneakyThrow(new Exception(" Cannot create ".concat(String.valueOf(folderName))));
		}

		String serverName = ss[0];
		String storeType = ss[1];
		if (storeType.equals("Public Folder Store"))
		{
			path = removePrefixToValidPath(path);
			createFolder(sessionPtr.getRef(), publicPtr.getRef(), "", 0L, path, folderName);
		}
		else if (storeType.equals("Mailbox Store"))
		{
			String userDN = new String(StringCodec.unescapeBytes(ss[2]));

			if (ss.length == 3)
				createFolder(sessionPtr.getRef(), mdbPtr.getRef(), userDN, getUserMailboxPtr(serverName, userDN), "\\Top of Information Store", folderName);
			else {
				path = removePrefixToValidPath(path);
				createFolder(sessionPtr.getRef(), mdbPtr.getRef(), userDN, getUserMailboxPtr(serverName, userDN), path, folderName);
			}
		}
	}

	/**
	 * Subjects longer than 128 characters are cut to 127, trimmed, and replaced by "No Subject"
	 * when empty. Dots become underscores. A numeric suffix is then added until no file with that
	 * name exists. Example: if "dir/Hi.msg" exists, "dir/Hi_1.msg" is tried next. With compressed
	 * set, the ".msg.zip" names are checked, but the name returned still ends in ".msg".
	 */
	public final String buildFileName(String localPath, String mailPath, String subject, boolean compressed)
	{
		String cSuf = ".zip";
		String name = "";
		int i = 0;
		boolean bFound = true;
		if (subject.length() > 128)
		{
			subject = subject.substring(0, 127);
		}
		subject = subject.trim();
		if ("".equals(subject)) {
			subject = "No Subject";
		}
		String dirPath = translatePath(localPath, MAPINodes.getDisplayPath(mailPath));
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		subject = subject.replace('.', '_');
		name = new StringBuffer().append(dirPath).append(File.separator).append(subject).toString();

		// find the first free name, adding "_<n>" once the plain name is taken
		while (bFound) {
			String candidate = (i == 0) ? name : new StringBuffer().append(name).append("_").append(i).toString();
			File tmp = null;
			if (compressed)
				tmp = new File(new StringBuffer().append(candidate).append(".msg").append(cSuf).toString());
			else {
				tmp = new File(new StringBuffer().append(candidate).append(".msg").toString());
			}

			if (tmp.exists())
			{
				i++;
			} else {
				bFound = false;
			}

		}

		if (i != 0)
		{
			name = new StringBuffer().append(name).append("_").append(i).toString();
			i = 0;
		}
		name = new StringBuffer().append(name).append(".msg").toString();
		return name;
	}

	/**
	 * Replaces ':' with '_' and turns a leading double backslash into "__" plus a separator before
	 * joining. Example on Windows: path "C:\\bk" and post "\\\\SRV\\Inbox" give
	 * "C:\\bk\\__\\SRV\\Inbox".
	 */
	public static final String translatePath(String path, String post)
	{
		File temp = new File(path);
		post = StringUtil.replace(post, ":", "_");
		if (post.startsWith("\\\\")) {
			post = new StringBuffer().append("__").append(File.separator).append(post.substring(2)).toString();
		}

		return new StringBuffer().append(path.endsWith(File.separator) ? path : new StringBuffer().append(path).append(File.separator).toString()).append(post).toString();
	}

	public final boolean isUserExist(String path)
	{
		// Needs at least three segments, with the escaped DN in the third.
		String[] s = StringUtil.split(path, "\\");
		String serverName = s[0];
		String userDN = new String(StringCodec.unescapeBytes(s[2]));
		return isUserExist(sessionPtr.getRef(), mdbPtr.getRef(), serverName, userDN);
	}

	/**
	 * Uses the private store, so mdbPtr must already be open.
	 */
	public final synchronized void listUsers()
	{
		String serverName = getServerName(sessionPtr.getRef());
		listUser(sessionPtr.getRef(), mdbPtr.getRef(), serverName);
	}

	public final void addMAPIUser(String userDN, String displayName)
	{
		// The DN is upper-cased before it is stored. Entries whose fourth '/'-separated field is
		// "CN=CONFIGURATION" are skipped, and a DN with fewer than four fields throws.
		userDN = userDN.toUpperCase();
		String tmpDN = StringUtil.split(userDN, "/")[3];
		if (!tmpDN.equals("CN=CONFIGURATION")) {
			hmUser.put(userDN, displayName);
		}
	}

	/**
	 * Same user nodes as list gives for a two-segment mailbox path, but the server name comes from
	 * the session.
	 */
	public final synchronized MAPINodes getAllUsers()
	{
		MAPINodes nodes = new MAPINodes();
		String serverName = getServerName(sessionPtr.getRef());
		for (Iterator i = hmUser.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry mapEntry = (Map.Entry)i.next();
			String dn = (String)mapEntry.getKey();
			nodes.addMAPIUserNode(serverName, (String)mapEntry.getValue(), "USER_TYPE", dn);
		}
		return nodes;
	}

	/**
	 * An empty DN gives 0, the value the public store calls use. Otherwise the handle is taken
	 * from the cache or opened once and cached, whatever value the native open returns.
	 */
	public final synchronized long getUserMailboxPtr(String serverName, String userDN)
	{
		long mailBoxPtr = 0L;
		if (!"".equals(userDN)) {
			if (hmMailBoxPtr.containsKey(userDN))
			{
				mailBoxPtr = ((Long)hmMailBoxPtr.get(userDN)).longValue();
			}
			else {
				mailBoxPtr = openUserMailbox(sessionPtr.getRef(), mdbPtr.getRef(), serverName, userDN);
				hmMailBoxPtr.put(userDN, new Long(mailBoxPtr));
			}
		}
		return mailBoxPtr;
	}

	/**
	 * Not synchronized itself; releaseSession and refreshSession call it while holding locks.
	 * Clearing the cache makes getUserMailboxPtr reopen mailboxes on the next session.
	 */
	public static final void closeAllUserMailbox()
	{
		for (Iterator i = hmMailBoxPtr.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry mapEntry = (Map.Entry)i.next();
			closeUserMailBox(((Long)mapEntry.getValue()).longValue());
		}
		hmMailBoxPtr.clear();
	}

	/**
	 * Manual check that lists one mailbox folder and then re-lists each child up to four levels
	 * down, printing paths and mail node details and counting the mail nodes it reaches in index.
	 * The session is released at the end; any exception only prints its message.
	 */
	public static final void main(String[] args)
	{
		int index = 0;
		String testPath = "SYSTEMMAILBOX{227BBF3F-49AD-4E90-B3A2-C4ADEA8F30DD}";
		System.out.println("Start");
		try {
			MAPINodes.MAPINode node = null;
			MAPIExMessageBackupManager mgr = getInstance();
			System.out.println("Test1");
			mgr.loadSession();
			System.out.println("Test2");

			Vector result2 = mgr.list("win2003sbs\\Mailbox Store\\%2fO%3dEXAMPLECO%2dSBS%2fOU%3dFIRST+ADMINISTRATIVE+GROUP%2fCN%3dRECIPIENTS%2fCN%3dEUSER\\Inbox\\testing");
			for (int i = 0; i < result2.size(); i++)
			{
				node = (MAPINodes.MAPINode)result2.elementAt(i);

				Vector tmpResultTest = mgr.list(node.getPath());

				System.out.println(new StringBuffer().append(" Path: ").append(node.getPath()).toString());
				if ((node instanceof MAPINodes.MAPIMailNode))
				{
					MAPINodes.MAPIMailNode mailNode = (MAPINodes.MAPIMailNode)node;
					System.out.println(new StringBuffer().append("Path: ").append(mailNode.getPath()).toString());
				}

				for (int j = 0; j < tmpResultTest.size(); j++)
				{
					node = (MAPINodes.MAPINode)tmpResultTest.elementAt(j);
					System.out.println(new StringBuffer().append(" type node: ").append(node.getPath()).toString());
					if ((node instanceof MAPINodes.MAPIMailNode))
					{
						MAPINodes.MAPIMailNode mailNode = (MAPINodes.MAPIMailNode)node;
						System.out.println(new StringBuffer().append("[Show]Server: ").append(mailNode.getServerName()).append(" userDN: ").append(mailNode.getUserDN()).append(" subject: ").append(mailNode.getSubject()).toString());
					}

					Vector tmpResultTest1 = mgr.list(node.getPath());
					for (int k = 0; k < tmpResultTest1.size(); k++)
					{
						node = (MAPINodes.MAPINode)tmpResultTest1.elementAt(k);
						System.out.println(new StringBuffer().append(" first level folder: ").append(node.getPath()).toString());

						Vector<?> children = mgr.list(node.getPath());
						for (int l = 0; l < children.size(); l++) {
							node = (MAPINodes.MAPINode)children.elementAt(l);
							System.out.println(new StringBuffer().append("second level folder: ").append(node.getPath()).toString());

							if ((node instanceof MAPINodes.MAPIMailNode)) {
								MAPINodes.MAPIMailNode mNode = (MAPINodes.MAPIMailNode)node;
								System.out.println(new StringBuffer().append("[mapiNode4]Server: ").append(mNode.getServerName()).append(" ID: ").append(mNode.getEntryID()).toString());
							}
							if (node.isDir()) {
								Vector tmp = mgr.list(node.getPath());
								for (int v = 0; v < tmp.size(); v++) {
									node = (MAPINodes.MAPINode)tmp.elementAt(v);
									if ((node instanceof MAPINodes.MAPIMailNode)) {
										MAPINodes.MAPIMailNode mNode = (MAPINodes.MAPIMailNode)node;
										System.out.println(new StringBuffer().append("[mapiNode5]Server: ").append(mNode.getServerName()).append(" ID: ").append(mNode.getEntryID()).toString());
										index++;
									}
								}
							}
						}
					}
				}
			}

			releaseSession();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		System.out.println("End");
	}

	public static final String getDisplayName(String dn)
	{
		// Looks up the unescaped DN in the user cache; when it is missing, the still-escaped DN
		// goes to MAPINodes.getUserDisplayName.
		String decodedDN = new String(StringCodec.unescapeBytes(dn));
		if (hmUser.containsKey(decodedDN)) {
			return (String)hmUser.get(decodedDN);
		}

		return MAPINodes.getUserDisplayName(dn);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
