/*
 * Builds a table of rows during static initialization, each row an icon followed by its lower-case
 * extensions. iconForName resolves a name against this table. iconForFile only turns null and
 * directories away before handing the name to iconForName. Every icon load goes through
 * cachedClass, which the first initializer fills by calling loadClass; each later row reuses that
 * Class. To add an extension, append a String to a row. If the same extension sits in a later row,
 * that later row decides the icon.
 */
package unnamed;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Maps a file name or File to a display icon, chosen by the file's extension. All icons are loaded
 * once, when the class is initialized. Every method is static and returns shared Icon instances,
 * never copies.
 */
public class FileTypeIcons {

	/**
	 * This is the fallback icon for every case that finds no table entry. That covers null or
	 * empty names, names without a usable extension, unknown extensions and directories. The
	 * leading "/" makes getResource look the path up from the classpath root, not from this
	 * class's package. If the image file is absent, getResource yields null before ImageIcon is
	 * built.
	 */
	public static final Icon defaultIcon =
		new ImageIcon(
			(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
				.getResource("/image/fFile.gif"));

	// Each row holds an icon followed by the file extensions it stands for.
	private static final Object[][] extensionIcons =
		{
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/abr.gif")),
				"abr" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/aca.gif")),
				"aca",
				"acg",
				"acs" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/acf.gif")),
				"acf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/aco.gif")),
				"aco",
				"act" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/acv.gif")),
				"acv",
				"atf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/acw.gif")),
				"acw" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ade.gif")),
				"ade" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/adn.gif")),
				"adn" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ado.gif")),
				"ado",
				"ahs",
				"atn",
				"ava",
				"axt",
				"ffo" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/adp.gif")),
				"adp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ahu.gif")),
				"ahu",
				"asv",
				"cha" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/aif.gif")),
				"aif",
				"aifc",
				"aiff",
				"avi",
				"asf",
				"asx",
				"au",
				"cda",
				"ivf",
				"mid",
				"midi",
				"mp3",
				"mpg",
				"m1v",
				"mp2",
				"mp2v",
				"mpa",
				"mpe",
				"mpeg",
				"mpv2",
				"rmi",
				"snd",
				"wav",
				"wax",
				"wm",
				"wma",
				"wmd",
				"wmp",
				"wms",
				"wmv",
				"wmx",
				"wmz",
				"wvx" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/aim.gif")),
				"aim" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ais.gif")),
				"ais" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/alv.gif")),
				"alv" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/amp.gif")),
				"amp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ams.gif")),
				"ams" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ani.gif")),
				"ani",
				"asa",
				"awx",
				"cdx",
				"cur",
				"drv",
				"hta",
				"ico",
				"ivt",
				"jod",
				"otf",
				"p10",
				"p7m",
				"pkg",
				"pko",
				"psw",
				"spl",
				"swf",
				"sys",
				"tlb" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/api.gif")),
				"api" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/apl.gif")),
				"apl",
				"8ba",
				"8bc",
				"8be",
				"8bf",
				"8bi",
				"8bp",
				"8bs",
				"8bx",
				"8by",
				"8li" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/asp.gif")),
				"asp",
				"ast" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/audiocd.gif")),
				"audiocd" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/bat.gif")),
				"bat" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/bkf.gif")),
				"bkf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/blg.gif")),
				"blg" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/blt.gif")),
				"blt" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/bmp.gif")),
				"bmp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/box.gif")),
				"box" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/bsc.gif")),
				"bsc" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/c.gif")),
				"c" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cab.gif")),
				"cab" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cat.gif")),
				"cat" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cdf.gif")),
				"cdf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cdp.gif")),
				"cdp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cer.gif")),
				"cer",
				"crt",
				"der",
				"p7r",
				"p7b",
				"spc" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/chm.gif")),
				"chm" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cht.gif")),
				"cht" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cil.gif")),
				"cil" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/clp.gif")),
				"clp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cnf.gif")),
				"cnf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cov.gif")),
				"cov" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cpl.gif")),
				"cpl" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/cpp.gif")),
				"cpp",
				"cxx" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/crl.gif")),
				"crl" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/csf.gif")),
				"csf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/csh.gif")),
				"csh" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/csv.gif")),
				"csv" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/db.gif")),
				"db",
				"386",
				"chk",
				"ocx",
				"sdb",
				"vxd" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ddf.gif")),
				"ddf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/desklink.gif")),
				"desklink" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dib.gif")),
				"dib" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dif.gif")),
				"dif",
				"slk" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/divx.gif")),
				"divx" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dll.gif")),
				"dll" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/doc.gif")),
				"doc" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dochtml.gif")),
				"dochtml",
				"dothtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dot.gif")),
				"dot" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dsm.gif")),
				"dsm" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dsn.gif")),
				"dsn" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dsp.gif")),
				"dsp",
				"dsw" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dun.gif")),
				"dun",
				"pbk",
				"rnk" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/dvd.gif")),
				"dvd" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/eml.gif")),
				"eml",
				"userprofile" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/exe.gif")),
				"exe" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/fav.gif")),
				"fav" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/fdf.gif")),
				"fdf",
				"xfdf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/fon.gif")),
				"fon" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/fphtml.gif")),
				"fphtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/fpweb.gif")),
				"fpweb" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/gif.gif")),
				"gif",
				"emf",
				"png",
				"wmf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/gix.gif")),
				"gix",
				"gfi",
				"gfx",
				"gim",
				"gna",
				"gnx",
				"gwx",
				"gwz" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/gra.gif")),
				"gra" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/grd.gif")),
				"grd" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/grp.gif")),
				"grp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/h.gif")),
				"h" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/hlp.gif")),
				"hlp",
				"msrcincident" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/hpp.gif")),
				"hpp",
				"hxx" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/hpf.gif")),
				"hpf",
				"pnq",
				"scm",
				"uin" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ht.gif")),
				"ht" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/htm.gif")),
				"htm",
				"html",
				"htw",
				"htx",
				"stm",
				"url" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/htt.gif")),
				"htt" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/htx.gif")),
				"htx" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/icc.gif")),
				"icc",
				"icm",
				"msc" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/iii.gif")),
				"iii",
				"323",
				"uls" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ini.gif")),
				"ini",
				"css",
				"inf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ins.gif")),
				"ins",
				"isp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/iqy.gif")),
				"iqy" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/it.gif")),
				"it" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/its.gif")),
				"its" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/jar.gif")),
				"jar",
				"jnlp",
				"sst",
				"p7s" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/java.gif")),
				"java",
				"idl",
				"vep" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/job.gif")),
				"job" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/jpg.gif")),
				"jpg",
				"jfif",
				"jpe",
				"jpeg" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/js.gif")),
				"js",
				"jse" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/livereg.gif")),
				"livereg" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/lwv.gif")),
				"lwv" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/m3u.gif")),
				"m3u" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mad.gif")),
				"mad" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/maf.gif")),
				"maf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mag.gif")),
				"mag" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mam.gif")),
				"mam" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mapimail.gif")),
				"mapimail" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/maq.gif")),
				"maq" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mar.gif")),
				"mar" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mas.gif")),
				"mas" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mat.gif")),
				"mat" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mav.gif")),
				"mav" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/maw.gif")),
				"maw" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mcr.gif")),
				"mcr",
				"que" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mda.gif")),
				"mda" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mdb.gif")),
				"mdb" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mdbhtml.gif")),
				"mdbhtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mde.gif")),
				"mde" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mdn.gif")),
				"mdn" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mdp.gif")),
				"mdp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mdt.gif")),
				"mdt" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mdw.gif")),
				"mdw" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mdz.gif")),
				"mdz" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mht.gif")),
				"mht",
				"mhtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mmm.gif")),
				"mmm" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mov.gif")),
				"mov",
				"qt" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/msg.gif")),
				"msg",
				"oft" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/msi.gif")),
				"msi",
				"msp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/msstyles.gif")),
				"msstyles" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/mswmm.gif")),
				"mswmm" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/nfo.gif")),
				"nfo" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/nsf.gif")),
				"nsf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ntf.gif")),
				"ntf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/nmw.gif")),
				"nmw" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/nws.gif")),
				"nws" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/obj.gif")),
				"obj",
				"idb",
				"ilk",
				"pch",
				"pdb",
				"res",
				"sbr" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/odl.gif")),
				"odl" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/opx.gif")),
				"opx" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/oqy.gif")),
				"oqy" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/oss.gif")),
				"oss" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pdf.gif")),
				"pdf",
				"pdx" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pfm.gif")),
				"pfm" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pfx.gif")),
				"pfx",
				"p12" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pma.gif")),
				"pma",
				"pmc",
				"pml",
				"pmr",
				"pmw" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pmg.gif")),
				"pmg" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pot.gif")),
				"pot" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pothtml.gif")),
				"pothtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ppa.gif")),
				"ppa" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pps.gif")),
				"pps" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ppt.gif")),
				"ppt" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ppthtml.gif")),
				"ppthtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/prf.gif")),
				"prf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/psd.gif")),
				"psd",
				"eps",
				"pxr",
				"raw" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/psf.gif")),
				"psf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/psp.gif")),
				"psp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pt.gif")),
				"pt" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/pwz.gif")),
				"pwz" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/qds.gif")),
				"qds" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ra.gif")),
				"ra",
				"ram",
				"rjs",
				"rm",
				"rmm",
				"rsml",
				"rv",
				"smi",
				"smil",
				"ssm" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/rar.gif")),
				"rar",
				"ace",
				"arj",
				"r00",
				"r01",
				"r02",
				"r03",
				"r04",
				"r05",
				"r06",
				"r07",
				"r08",
				"r09",
				"r10",
				"r11",
				"r12",
				"r13",
				"r14",
				"r15",
				"r16",
				"r17",
				"r18",
				"r19",
				"r20",
				"r21",
				"r22",
				"r23",
				"r24",
				"r25",
				"r26",
				"r27",
				"r28",
				"r29",
				"xxe" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/rat.gif")),
				"rat" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/rct.gif")),
				"rct",
				"rc" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/rdp.gif")),
				"rdp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/reg.gif")),
				"reg" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/rmf.gif")),
				"rmf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/rqy.gif")),
				"rqy" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/rtf.gif")),
				"rtf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/sct.gif")),
				"sct",
				"wsc" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/shb.gif")),
				"shb",
				"shs" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/snp.gif")),
				"snp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/sql.gif")),
				"sql" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/stl.gif")),
				"stl" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/svg.gif")),
				"svg",
				"svgz" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/theme.gif")),
				"theme" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/tif.gif")),
				"tif",
				"dcx",
				"pcx",
				"tiff",
				"wif",
				"xif" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ttc.gif")),
				"ttc" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/ttf.gif")),
				"ttf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/txt.gif")),
				"txt",
				"dic",
				"exc",
				"log",
				"scp",
				"wtx" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/udl.gif")),
				"udl" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/vbs.gif")),
				"vbs",
				"vbe",
				"wsf" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/vcf.gif")),
				"vcf",
				"p7c" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/wab.gif")),
				"wab" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/wbk.gif")),
				"wbk" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/webpnp.gif")),
				"webpnp" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/wht.gif")),
				"wht" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/wiz.gif")),
				"wiz" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/wizhtml.gif")),
				"wizhtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/wri.gif")),
				"wri" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/wsh.gif")),
				"wsh" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/x3d.gif")),
				"x3d" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xbm.gif")),
				"xbm" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xla.gif")),
				"xla" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlb.gif")),
				"xlb" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlc.gif")),
				"xlc" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xld.gif")),
				"xld" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlk.gif")),
				"xlk" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xll.gif")),
				"xll" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlm.gif")),
				"xlm" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xls.gif")),
				"xls" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlshtml.gif")),
				"xlshtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlt.gif")),
				"xlt" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlthtml.gif")),
				"xlthtml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlv.gif")),
				"xlv" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xlw.gif")),
				"xlw" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xm.gif")),
				"xm",
				"s3m" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xml.gif")),
				"xml" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/xsl.gif")),
				"xsl" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/zap.gif")),
				"zap" },
			{
				new ImageIcon(
					(FileTypeIcons.cachedClass == null ? FileTypeIcons.cachedClass = loadClass("unnamed.FileTypeIcons") : FileTypeIcons.cachedClass)
						.getResource("/icon/zip.gif")),
				"zip",
				"gz",
				"lha",
				"lzh",
				"tar",
				"tgz",
				"uu",
				"uue" }};

	/**
	 * Returns the icon for the extension after the last dot, or defaultIcon when there is none.
	 * Examples: "report.DOC" gives the doc.gif icon, "backup.tar.gz" gives the zip.gif icon
	 * because only "gz" is looked at, and "notes" or "notes." gives defaultIcon. A name such as
	 * ".profile" is treated as having the extension "profile". Each call scans the whole table, so
	 * the cost grows with the number of rows and entries, not with the position of a match.
	 */
	public static final Icon iconForName(String fileName) {
		// This stays null until a row matches. The null check after the loops is what turns "no
		// match" into defaultIcon.
		Icon icon = null;
		// This is assigned only after a dot is found. Every other path returns defaultIcon without
		// reading it.
		String extension;
		// Null and empty names return defaultIcon without being looked at.
		if (fileName != null && !"".equals(fileName)) {
			// Only the last dot counts. A dot inside a directory part of the name is also taken as
			// a dot if no later one follows it.
			int index = fileName.lastIndexOf(".");
			// Example: for "dir.v2/notes" the dot in the folder part is found, so "v2/notes"
			// becomes the extension. No row lists it, so the name gets defaultIcon.
			if (index != -1) {
				// index + 1 is at most length(), so substring returns "" for a trailing dot rather
				// than throwing.
				extension = fileName.substring(index +1);
				// A name ending in a dot has an empty extension. It falls through to the
				// defaultIcon return at the end of the method.
				if (!"".equals(extension)) {
				    // Lower-casing uses the default locale. That lets "JPG" and "Jpg" match the
				    // lower-case table entries.
				    extension = extension.toLowerCase();
					// every row is scanned, so a later match overrides an earlier one
					for (int i = 0; i < extensionIcons.length; i++) {
						// Starting at 1 skips the icon in column 0. A row that holds only an icon
						// has no extension that can select it.
						for (int j = 1; j < extensionIcons[i].length; j++) {
							// Every column after the first must be a String, or the cast throws.
							// The match is exact and case-sensitive, so table entries must be
							// written in lower case to ever match the lower-cased extension.
							if (extension.equals(
								(String) extensionIcons[i][j])) {
								// Column 0 of every row must be an ImageIcon, or this cast throws
								// ClassCastException. Because outer rows keep being scanned after
								// a hit, "htx" gets the htx.gif row's icon: that row comes after
								// the htm.gif row, which also lists "htx".
								icon = (ImageIcon) extensionIcons[i][0];
								// This leaves only the inner loop. A row may list the same
								// extension once, and the rest of that row is skipped, but the
								// outer loop goes on to the next row.
								break;
							}
						}
					}
					
					// No row listed the extension, for example "xyz" or "bashrc".
					if (icon == null) {
						icon = defaultIcon;
					}
					// Once an extension exists, the method returns here whether or not the table
					// matched, so the final return is never reached on this path.
					return icon;
				}
			}
		}
		// Reached for null, empty, dotless and trailing-dot names.
		return defaultIcon;
	}

	/**
	 * Picks an icon by the file's name alone. The file's contents are never read.
	 */
	public static final Icon iconForFile(File file) {
		// A directory always gets defaultIcon, even when its name has a listed extension such as
		// "photos.zip". A path that does not exist is not a directory, so it is still matched by
		// name.
		if (file != null && !file.isDirectory()) { return iconForName(
			file.getName()); }
		// Covers a null File and any directory.
		return defaultIcon;
	}

	/**
	 * This field has no initializer of its own, so static initialization never resets it after the
	 * fields above have set it. If an initializer such as "= null" were added, it would run after
	 * the icon table had been built and would clear the cached value again.
	 */
	static Class cachedClass;

	/**
	 * The checked ClassNotFoundException is rethrown as NoClassDefFoundError, which is an Error.
	 * That lets the call be used inside static field initializers, where a checked exception
	 * cannot be thrown. A failure here aborts class initialization, so FileTypeIcons stays unusable for the
	 * rest of the run.
	 */
	static final Class loadClass(String s) {
		Class class_;
		try {
			// Class.forName also initializes the named class. Here it is called with this class's
			// own name during this class's initialization, and on the initializing thread that
			// request returns at once instead of starting initialization again.
			class_ = Class.forName(s);
			return class_;
		} catch (ClassNotFoundException classnotfoundexception) {
			// Only the message is carried over. The original exception is not attached as the
			// cause.
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
