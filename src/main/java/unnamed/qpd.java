package unnamed;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Maps a file name or File to a display icon, chosen by the file's extension. All icons are loaded
 * once, when the class is initialized. Every method is static and returns shared Icon instances,
 * never copies.
 */
public class qpd {

	/**
	 * This is the fallback icon for every case that finds no table entry. That covers null or
	 * empty names, names without a usable extension, unknown extensions and directories. The
	 * leading "/" makes getResource look the path up from the classpath root, not from this
	 * class's package. If the image file is absent, getResource yields null before ImageIcon is
	 * built.
	 */
	public static final Icon defaultIcon =
		new ImageIcon(
			(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
				.getResource("/image/fFile.gif"));

	// Each row holds an icon followed by the file extensions it stands for.
	private static final Object[][] extensionIcons =
		{
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/abr.gif")),
				"abr" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/aca.gif")),
				"aca",
				"acg",
				"acs" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/acf.gif")),
				"acf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/aco.gif")),
				"aco",
				"act" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/acv.gif")),
				"acv",
				"atf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/acw.gif")),
				"acw" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ade.gif")),
				"ade" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/adn.gif")),
				"adn" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ado.gif")),
				"ado",
				"ahs",
				"atn",
				"ava",
				"axt",
				"ffo" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/adp.gif")),
				"adp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ahu.gif")),
				"ahu",
				"asv",
				"cha" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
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
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/aim.gif")),
				"aim" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ais.gif")),
				"ais" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/alv.gif")),
				"alv" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/amp.gif")),
				"amp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ams.gif")),
				"ams" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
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
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/api.gif")),
				"api" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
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
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/asp.gif")),
				"asp",
				"ast" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/audiocd.gif")),
				"audiocd" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/bat.gif")),
				"bat" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/bkf.gif")),
				"bkf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/blg.gif")),
				"blg" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/blt.gif")),
				"blt" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/bmp.gif")),
				"bmp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/box.gif")),
				"box" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/bsc.gif")),
				"bsc" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/c.gif")),
				"c" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cab.gif")),
				"cab" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cat.gif")),
				"cat" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cdf.gif")),
				"cdf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cdp.gif")),
				"cdp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cer.gif")),
				"cer",
				"crt",
				"der",
				"p7r",
				"p7b",
				"spc" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/chm.gif")),
				"chm" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cht.gif")),
				"cht" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cil.gif")),
				"cil" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/clp.gif")),
				"clp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cnf.gif")),
				"cnf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cov.gif")),
				"cov" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cpl.gif")),
				"cpl" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/cpp.gif")),
				"cpp",
				"cxx" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/crl.gif")),
				"crl" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/csf.gif")),
				"csf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/csh.gif")),
				"csh" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/csv.gif")),
				"csv" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/db.gif")),
				"db",
				"386",
				"chk",
				"ocx",
				"sdb",
				"vxd" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ddf.gif")),
				"ddf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/desklink.gif")),
				"desklink" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dib.gif")),
				"dib" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dif.gif")),
				"dif",
				"slk" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/divx.gif")),
				"divx" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dll.gif")),
				"dll" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/doc.gif")),
				"doc" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dochtml.gif")),
				"dochtml",
				"dothtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dot.gif")),
				"dot" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dsm.gif")),
				"dsm" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dsn.gif")),
				"dsn" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dsp.gif")),
				"dsp",
				"dsw" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dun.gif")),
				"dun",
				"pbk",
				"rnk" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/dvd.gif")),
				"dvd" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/eml.gif")),
				"eml",
				"userprofile" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/exe.gif")),
				"exe" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/fav.gif")),
				"fav" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/fdf.gif")),
				"fdf",
				"xfdf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/fon.gif")),
				"fon" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/fphtml.gif")),
				"fphtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/fpweb.gif")),
				"fpweb" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/gif.gif")),
				"gif",
				"emf",
				"png",
				"wmf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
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
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/gra.gif")),
				"gra" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/grd.gif")),
				"grd" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/grp.gif")),
				"grp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/h.gif")),
				"h" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/hlp.gif")),
				"hlp",
				"msrcincident" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/hpp.gif")),
				"hpp",
				"hxx" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/hpf.gif")),
				"hpf",
				"pnq",
				"scm",
				"uin" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ht.gif")),
				"ht" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/htm.gif")),
				"htm",
				"html",
				"htw",
				"htx",
				"stm",
				"url" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/htt.gif")),
				"htt" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/htx.gif")),
				"htx" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/icc.gif")),
				"icc",
				"icm",
				"msc" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/iii.gif")),
				"iii",
				"323",
				"uls" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ini.gif")),
				"ini",
				"css",
				"inf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ins.gif")),
				"ins",
				"isp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/iqy.gif")),
				"iqy" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/it.gif")),
				"it" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/its.gif")),
				"its" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/jar.gif")),
				"jar",
				"jnlp",
				"sst",
				"p7s" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/java.gif")),
				"java",
				"idl",
				"vep" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/job.gif")),
				"job" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/jpg.gif")),
				"jpg",
				"jfif",
				"jpe",
				"jpeg" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/js.gif")),
				"js",
				"jse" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/livereg.gif")),
				"livereg" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/lwv.gif")),
				"lwv" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/m3u.gif")),
				"m3u" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mad.gif")),
				"mad" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/maf.gif")),
				"maf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mag.gif")),
				"mag" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mam.gif")),
				"mam" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mapimail.gif")),
				"mapimail" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/maq.gif")),
				"maq" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mar.gif")),
				"mar" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mas.gif")),
				"mas" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mat.gif")),
				"mat" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mav.gif")),
				"mav" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/maw.gif")),
				"maw" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mcr.gif")),
				"mcr",
				"que" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mda.gif")),
				"mda" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mdb.gif")),
				"mdb" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mdbhtml.gif")),
				"mdbhtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mde.gif")),
				"mde" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mdn.gif")),
				"mdn" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mdp.gif")),
				"mdp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mdt.gif")),
				"mdt" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mdw.gif")),
				"mdw" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mdz.gif")),
				"mdz" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mht.gif")),
				"mht",
				"mhtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mmm.gif")),
				"mmm" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mov.gif")),
				"mov",
				"qt" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/msg.gif")),
				"msg",
				"oft" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/msi.gif")),
				"msi",
				"msp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/msstyles.gif")),
				"msstyles" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/mswmm.gif")),
				"mswmm" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/nfo.gif")),
				"nfo" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/nsf.gif")),
				"nsf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ntf.gif")),
				"ntf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/nmw.gif")),
				"nmw" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/nws.gif")),
				"nws" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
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
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/odl.gif")),
				"odl" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/opx.gif")),
				"opx" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/oqy.gif")),
				"oqy" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/oss.gif")),
				"oss" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pdf.gif")),
				"pdf",
				"pdx" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pfm.gif")),
				"pfm" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pfx.gif")),
				"pfx",
				"p12" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pma.gif")),
				"pma",
				"pmc",
				"pml",
				"pmr",
				"pmw" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pmg.gif")),
				"pmg" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pot.gif")),
				"pot" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pothtml.gif")),
				"pothtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ppa.gif")),
				"ppa" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pps.gif")),
				"pps" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ppt.gif")),
				"ppt" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ppthtml.gif")),
				"ppthtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/prf.gif")),
				"prf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/psd.gif")),
				"psd",
				"eps",
				"pxr",
				"raw" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/psf.gif")),
				"psf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/psp.gif")),
				"psp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pt.gif")),
				"pt" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/pwz.gif")),
				"pwz" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/qds.gif")),
				"qds" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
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
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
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
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/rat.gif")),
				"rat" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/rct.gif")),
				"rct",
				"rc" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/rdp.gif")),
				"rdp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/reg.gif")),
				"reg" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/rmf.gif")),
				"rmf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/rqy.gif")),
				"rqy" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/rtf.gif")),
				"rtf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/sct.gif")),
				"sct",
				"wsc" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/shb.gif")),
				"shb",
				"shs" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/snp.gif")),
				"snp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/sql.gif")),
				"sql" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/stl.gif")),
				"stl" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/svg.gif")),
				"svg",
				"svgz" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/theme.gif")),
				"theme" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/tif.gif")),
				"tif",
				"dcx",
				"pcx",
				"tiff",
				"wif",
				"xif" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ttc.gif")),
				"ttc" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/ttf.gif")),
				"ttf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/txt.gif")),
				"txt",
				"dic",
				"exc",
				"log",
				"scp",
				"wtx" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/udl.gif")),
				"udl" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/vbs.gif")),
				"vbs",
				"vbe",
				"wsf" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/vcf.gif")),
				"vcf",
				"p7c" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/wab.gif")),
				"wab" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/wbk.gif")),
				"wbk" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/webpnp.gif")),
				"webpnp" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/wht.gif")),
				"wht" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/wiz.gif")),
				"wiz" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/wizhtml.gif")),
				"wizhtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/wri.gif")),
				"wri" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/wsh.gif")),
				"wsh" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/x3d.gif")),
				"x3d" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xbm.gif")),
				"xbm" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xla.gif")),
				"xla" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlb.gif")),
				"xlb" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlc.gif")),
				"xlc" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xld.gif")),
				"xld" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlk.gif")),
				"xlk" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xll.gif")),
				"xll" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlm.gif")),
				"xlm" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xls.gif")),
				"xls" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlshtml.gif")),
				"xlshtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlt.gif")),
				"xlt" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlthtml.gif")),
				"xlthtml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlv.gif")),
				"xlv" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xlw.gif")),
				"xlw" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xm.gif")),
				"xm",
				"s3m" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xml.gif")),
				"xml" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/xsl.gif")),
				"xsl" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
						.getResource("/icon/zap.gif")),
				"zap" },
			{
				new ImageIcon(
					(qpd.cachedClass == null ? qpd.cachedClass = loadClass("qpd") : qpd.cachedClass)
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
		String ext = "";
		Icon icon = null;
		String extension;
		// Null and empty names return defaultIcon without being looked at.
		if (fileName != null && !"".equals(fileName)) {
			// Only the last dot counts. A dot inside a directory part of the name is also taken as
			// a dot if no later one follows it.
			int index = fileName.lastIndexOf(".");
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
	 * cannot be thrown. A failure here aborts class initialization, so qpd stays unusable for the
	 * rest of the run.
	 */
	static final Class loadClass(String s) {
		Class class_;
		try {
			class_ = Class.forName(s);
			return class_;
		} catch (ClassNotFoundException classnotfoundexception) {
			// Only the message is carried over. The original exception is not attached as the
			// cause.
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
