/*
 * Keeps an in-memory list of IndexEntry records describing backup files in one directory, mirrored
 * to a UTF-8 CSV index file stored in that same directory. The constructor loads the file; when it
 * is missing or cannot be parsed, rebuildIndex recreates entries from the directory listing and
 * writes them out. addEntry gives each new entry a file name not yet used in the index, and
 * changes set the dirty flag so saveIfDirty writes only after them. acquire and release keep a
 * reference count for isInUse, and the state methods lock on the instance.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;

class BackupFileIndex
{
	/**
	 * Entry order is the order written to the file and decides which entry findEntry returns
	 * first.
	 */
	private LinkedList entries;
	/**
	 * Set by changes and by rebuildIndex; cleared only after a save succeeds.
	 */
	private boolean dirty;
	private boolean enabled;
	private int refCount;
	/**
	 * Passed into every IndexEntry created by load.
	 */
	private String version;
	private String indexName;
	private String key;
	private File indexFile;
	private final BackupFileNamer manager;

	public BackupFileIndex(BackupFileNamer manager, String key, File indexFile, String version, String indexName) throws IOException
	{
		this.manager = manager;
		entries = new LinkedList();
		dirty = false;
		enabled = false;
		refCount = 0;
		this.key = key;
		this.indexFile = indexFile;
		this.version = version;
		this.indexName = indexName;
		// Loading runs inside the constructor, so a missing or damaged index is rebuilt, and
		// possibly rewritten to disk, as soon as the object exists.
		load();
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final File getIndexFile()
	{
		return indexFile;
	}

	public final String getKey()
	{
		return key;
	}

	public final synchronized void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public final synchronized void acquire()
	{
		refCount++;
	}

	public final synchronized void release()
	{
		refCount--;
	}

	public final synchronized boolean isInUse()
	{
		return refCount > 0;
	}

	public final synchronized boolean containsFileNamed(String fileName)
	{
		Iterator lnk = entries.iterator();
		
		while (lnk.hasNext())
		{
			IndexEntry bfe = (IndexEntry)lnk.next();
			File f = bfe.getFile();
			
			// Only the bare file name is compared, not the directory; entries with no File set,
			// such as generated-name entries from load, are skipped.
			if (f != null && f.getName().equals(fileName)) 
			{
				return true;
			}
		}
		
		return false;
	}

	public final synchronized boolean hasEntry(String source, String type, String suffix)
	{
		if (source == null || type == null) return false;
		
		Iterator lnk = entries.iterator();
		
		while (lnk.hasNext())
		{
			IndexEntry tmp = (IndexEntry)lnk.next();
			String src = tmp.getSource();
			String typ = tmp.getType();
			
			// An entry with a null source matches any requested source.
			if (src != null && !src.equals(source)) continue;
			if (!typ.equals(type)) continue;
			
			String ss = tmp.getSuffix();
			if ("D".equals(type) || "I".equals(type)) // For Database and Incrementals add a suffix check.
			{
				if (!ss.equals(suffix) && (!"".equals(suffix))) continue;
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Applies the same matching rules as hasEntry and returns the first match in list order, so it
	 * is non-null exactly when hasEntry is true.
	 */
	public final synchronized IndexEntry findEntry(String source, String type, String suffix)
	{
		if (source == null || type == null) return null;
		
		for (Iterator lnk = entries.iterator(); lnk.hasNext();)
		{
			IndexEntry tmp = (IndexEntry)lnk.next();
			String src = tmp.getSource();
			String typ = tmp.getType();
			String ss = tmp.getSuffix();
			
			if (!typ.equals(type)) continue;
			
			if (src != null && !src.equals(source)) continue;
			
			if ("D".equals(type) || "I".equals(type)) // Database or incrementals
			{
				if ("".equals(suffix)) return tmp;
				
				if (!ss.equals(suffix)) continue;
			}
			
			return tmp;
		}
		return null;
	}

	public final synchronized IndexEntry addEntry(IndexEntry bfe)
	{
		String source = bfe.getSource();
		String type = bfe.getType();

		if (hasEntry(source, type, bfe.getStamp()))
		{
			return findEntry(source, type, bfe.getStamp());
		}

		// Generate a file name.
		String baseName = BackupFileNamer.buildFileName(manager, source, type, bfe.getStamp());
		File dir = indexFile.getParentFile();
		int k = 0;

		// Tries baseName, then baseName.1, baseName.2 and so on; with "X" and "X.1" already in the
		// index the new file is "X.2". Only names in the index are checked, not files on disk.
		while (true)
		{
			String name = baseName + (k == 0? "" : "." + Integer.toString(k));
			File f1 = new File(dir, name);

			if (!containsFileNamed(name))
			{
				bfe.setFile(f1);
				entries.add(bfe);
				setDirty(true);
				break;
			}
			k++;
		}

		return null;
	}

	public final synchronized void clearEntries()
	{
		entries.clear();
		// Marking dirty means the next saveIfDirty sees an empty list and deletes the index file.
		setDirty(true);
	}

	public final synchronized void save() throws IOException
	{
		// An empty index removes its file and then tries to remove the directory, which
		// File.delete does only when the directory is empty.
		if (entries.isEmpty())
		{
			indexFile.delete();
			indexFile.getParentFile().delete();
			return;
		}

		if (!indexFile.exists())
		{
			indexFile.getParentFile().mkdirs();
		}

		// Truncates any existing index; one record is written per entry, in list order.
		OutputStream out = new FileOutputStream(indexFile);

		try
		{
			OutputStreamWriter outw = new OutputStreamWriter(out, "UTF8");
			BufferedWriter outr = new BufferedWriter(outw, 8192);
			CsvWriter cw = new CsvWriter(outr);

			try
			{
				Iterator lnk = entries.iterator();

				while (lnk.hasNext())
				{
					IndexEntry e = (IndexEntry)lnk.next();
					// The 23 fields are written in the same order load reads them back by index, 0
					// through 22, so adding or moving a field means changing both methods.
					cw.writeField(e.getType());
					cw.writeField(e.getStamp());
					cw.writeField(e.getSource());
					cw.writeField(e.getTarget());
					cw.writeField(Long.toString(e.getSize()));
					cw.writeField(e.getChecksum());
					cw.writeField(e.isCompressed()? "T" : "F");
					cw.writeField(e.getOwner());

					// Generated-name entries store the name from BackupFileNamer rather than a
					// File name, matching load, which sets no File for them.
					if (e.isGeneratedName())
					{
						cw.writeField(BackupFileNamer.getGeneratedName(manager, e.getSource()));
					}
					else
					{
						cw.writeField(e.getFile().getName());
					}
					cw.writeField(Long.toString(e.getLastModified()));
					cw.writeField(Long.toString(e.getDataSize()));
					cw.writeField(Integer.toString(e.getPartCount()));
					cw.writeField(Integer.toString(e.getPartIndex()));
					cw.writeField(e.getSuffix());
					cw.writeField(e.getExtra1());
					cw.writeField(e.getExtra2());
					cw.writeField(e.getExtra3());
					cw.writeField(e.getExtra4());
					cw.writeField(e.getExtra5());
					cw.writeField(e.getExtra6());
					cw.writeField(e.getExtra7());
					cw.writeField(e.getExtra8());
					cw.writeField(Long.toString(e.getExtraSize()));
					cw.endRecord();
				}
			}
			finally
			{
				// cw.finish runs before the outer finally closes the stream, so buffered text
				// reaches the file first.
				cw.finish();
			}
		}
		finally
		{
			out.close();
		}
	}

	public final synchronized void saveIfDirty() throws IOException
	{
		if(!dirty)
		{
			return;
		}

		// If save throws, dirty stays true and a later call tries again.
		save();
		dirty = false;
	}

	private final synchronized void load() throws IOException
	{
		InputStream in = null;
		
		try
		{
			FileInputStream fis = new FileInputStream(indexFile);
			InputStreamReader rdr = new InputStreamReader(fis, "UTF8");
			BufferedReader rin = new BufferedReader(rdr, 8192);
			BufferedReader rdr2 = new BufferedReader(rin, 8192);
			LineParser lp = new LineParser(rdr2, "nrtf", "\n\r\t\f", "#;!");
			
			try
			{
				String[] fields;
				
				// Fields 0 to 9 are required; 10 to 22 are optional and get defaults (-1, "-1", ""
				// or 0) when a shorter record is read. A record with fewer than 10 fields or a bad
				// number throws and sends the whole index to rebuildIndex below.
				while ((fields = lp.readFields()) != null)
				{
					String type = fields[0];
					String opname = fields[1];
					String source = fields[2];
					String target = fields[3];
					long size = Long.parseLong(fields[4]);
					String checksum = fields[5];
					boolean compressed = "T".equals(fields[6]);
					String owner = fields[7];
					String filename = fields[8];
					long lastmodified = Long.parseLong(fields[9]);
					long dataSize = -1;
					
					if (fields.length > 10)
					{
						dataSize = Long.parseLong(fields[10]);
					}
					
					int partCount = -1;
					
					if (fields.length > 11)
					{
						partCount = Integer.parseInt(fields[11]);
					}
					
					int partIndex = -1;
					if (fields.length > 12)
					{
						partIndex = Integer.parseInt(fields[12]);
					}
					
					String suffix = "-1";
					
					if (fields.length > 13)
					{
						suffix = fields[13];
					}
					
					String extra1 = "";
					if (fields.length > 14) 
					{
						extra1 = fields[14];
					}
					
					String extra2 = "";
					if (fields.length > 15)
					{
						extra2 = fields[15];
					}
					
					String extra3 = "";
					if (fields.length > 16)
					{
						extra3 = fields[16];
					}
					
					String extra4 = "";
					if (fields.length > 17)
					{
						extra4 = fields[17];
					}
					
					String extra5 = "";
					if (fields.length > 18)
					{
						extra5 = fields[18];
					}
					
					String extra6 = "";
					if (fields.length > 19)
					{
						extra6 = fields[19];
					}
					
					String extra7 = "";
					if (fields.length > 20)
					{
						extra7 = fields[20];
					}
					
					String extra8 = "";
					if (fields.length > 21)
					{
						extra8 = fields[21];
					}
					
					String extraSize = "";
					if (fields.length > 22)
					{
						extraSize = fields[22];
					}
					
					long lngExtraSize = 0;
					// An empty or absent extra size becomes 0 instead of failing Long.parseLong.
					if ("".equals(extraSize))
					{
						lngExtraSize = 0;
					}
					else
					{
						lngExtraSize = Long.parseLong(extraSize);
					}

					IndexEntry ftbe = new IndexEntry(type, opname, source, target, size, checksum,
							compressed, owner, lastmodified, dataSize, version, partCount, partIndex, suffix, extra1, extra2, extra3, extra4, extra5, extra6, extra7, extra8, lngExtraSize);
					
					if (!ftbe.isGeneratedName())
					{
						ftbe.setFile(new File(indexFile.getParent(), filename));
					}
					entries.add(ftbe);
				}
			}
			finally
			{
				lp.close();
			}
		}
		catch (FileNotFoundException fnfe)
		{
			// This handler must come before the general Exception one; a missing index is rebuilt
			// without logging.
			rebuildIndex();
			return;
		}
		catch (Exception ex)
		{
			// The doubled quotes are MessageFormat's escape for one literal quote, so Key=''{1}''
			// prints as Key='value'.
			String msg = "[{0}][BackupFileIndex.load] Rebuilding corrupted index, Key=''{1}'' Path=''{2}'' Exception=''{3}''";
			Object[] params = new Object[4];
			params[0] = ex.getClass().getName();
			params[1] = key;
			params[2] = indexFile.getAbsolutePath();
			params[3] = ex.getMessage();

			System.out.println(MessageFormat.format(msg, params));
			ex.printStackTrace();
			// Entries already added from the bad file are dropped, because rebuildIndex clears the
			// list first.
			rebuildIndex();
			return;
		}
		finally
		{
			if (null != in)
			{
				in.close();
			}
		}
	}

	private final synchronized void rebuildIndex() throws IOException
	{
		entries.clear();

		// listFiles returns null when the directory does not exist, and the loop then does
		// nothing.
		File[] files = indexFile.getParentFile().listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (!files[i].equals(indexFile))
			{
				try
				{
					IndexEntry ftbe = new IndexEntry(files[i]);
					entries.add(ftbe);
				}
				catch (IOException ex)
				{
					// A file that IndexEntry cannot read is deleted from disk, not just left out
					// of the index.
					files[i].delete();
					String msg = "[BackupFileIndex.rebuild] Removed corrupted backup file '" + files[i].getAbsolutePath() + "'";
					System.out.println(msg);
				}
			}
		}

		// With no index file and no backup files nothing is written; otherwise the rebuilt list is
		// saved, and an empty list then deletes the existing index file.
		if (!indexFile.exists() && entries.isEmpty())
		{
			return;
		}

		dirty = true;
		saveIfDirty();
	}
}
