/*
 * Reads, edits and writes RSS feeds through the ROME syndication classes, and keeps two properties
 * files: a configuration file and a per-announcement read-state file. Feeds come from a URL or a
 * local file as a SyndFeed and can be turned into FeedVO lists. The path-taking escribirFeed
 * cleans text with formatearContenido, inserts a new entry by publication date, writes the file
 * and then calls modificarFeed, which re-reads that file and rewrites the matching entry in place.
 * cargarFeedsDB drives this from a database query, deleting the target file first so the rows
 * build a fresh feed.
 */
package es.altenor.rss.funciones;

import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndCategoryImpl;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.SyndFeedOutput;
import com.sun.syndication.io.XmlReader;

import es.altenor.rss.constantes.ConstantesRSS;
import es.altenor.rss.modelo.FeedVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import utils.LogDatisa;

public class ManagerRSS {

	/**
	 * Shared by all instances; escribirFeed(String, FeedVO) uses it to parse FeedVO dates as
	 * four-digit year, month and day, and DateFormat.parse accepts a string whose leading part
	 * matches even if more text follows.
	 */
	private static final SimpleDateFormat formateadorFechas = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * A LinkedHashMap, so formatearContenido applies the replacements in insertion order; each key
	 * is also used as a regular expression by replaceAll.
	 */
	private static final HashMap<String, String> mapaFormato = new LinkedHashMap<String, String>();

	/**
	 * Constructor de la clase
	 */
	public ManagerRSS() {
		// The constructor fills the static map, so every instance shares it; building more
		// instances puts the same keys again and leaves the content unchanged.
		mapaFormato.put("&aacute;", "\u00e1");
		mapaFormato.put("&eacute;", "\u00e9");
		mapaFormato.put("&iacute;", "\u00ed");
		mapaFormato.put("&oacute;", "\u00f3");
		mapaFormato.put("&uacute;", "\u00fa");
		mapaFormato.put("&Aacute;", "\u00c1");
		mapaFormato.put("&Eacute;", "\u00c9");
		mapaFormato.put("&Iacute;", "\u00cd");
		mapaFormato.put("&Oacute;", "\u00d3");
		mapaFormato.put("&Uacute;", "\u00da");
		mapaFormato.put("&ntilde;", "\u00f1");
		mapaFormato.put("&Ntilde;", "\u00d1");
		mapaFormato.put("&nbsp;", " ");
		mapaFormato.put("&#xD", "\n");
		mapaFormato.put("&ldquo;", "\"");
		mapaFormato.put("&rdquo;", "\"");
		mapaFormato.put("&hellip;", "...");
		// Must stay last: by then every named entity above is already replaced, so only the
		// remaining bare ampersands are escaped, e.g. "m&aacute;s & co" becomes "más &amp; co".
		mapaFormato.put("&", "&amp;");
	}

	/**
	 * Prepara el fichero de configuración de los anuncios.
	 * 
	 * @throws FileNotFoundException
	 */
	public static void cargarConfiguracion() throws FileNotFoundException{
		// Makes sure the configuration file exists in the OS-specific folder, and turns any
		// failure while preparing it into a FileNotFoundException that carries the expected path.
		LogDatisa.getLoggerAplicacion().info("cargarConfiguracion de los RSS");
		String ficheroConfig = obtenerFicheroConfig();
		try {
			LogDatisa.getLoggerAplicacion().info("preparando fichero de los RSS");
			prepararFichero();
			LogDatisa.getLoggerAplicacion().info("finalizando preparaci\ufffdn fichero de los RSS");
		} catch (Exception e) {
			LogDatisa.getLoggerAplicacion().error("No se encontró el fichero de configuración. (" + ficheroConfig + ")", e);
			throw new FileNotFoundException("No se encontr\ufffd el fichero de configuraci\ufffdn. (" + ficheroConfig + ")");
		}
	}

	/**
	 * Método que devuelve la ruta del fichero de configuración.
	 * 
	 * @return
	 */
	private static String obtenerFicheroConfig() {
		// Any os.name that starts with "windows", in any case, picks the Windows folder, and every
		// other system picks the Linux one; the file name is appended with no separator added.
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			return ConstantesRSS.STR_SWT_CFG_FOLDER_WIN + "configAnuncios.properties";
		} else {
			return ConstantesRSS.STR_SWT_CFG_FOLDER_LINUX + "configAnuncios.properties";
		}
	}

	/**
	 * Método que devuelve el path del fichero de configuración
	 * 
	 * @return
	 */
	private static String obtenerPathFicheroConfig() {
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			return ConstantesRSS.STR_SWT_CFG_FOLDER_WIN;
		}
		else {
			return ConstantesRSS.STR_SWT_CFG_FOLDER_LINUX;
		}
	}

	/**
	 * Metodo que obtiene el fichero de configuracion.
	 * 
	 * @throws Exception
	 */
	private static void prepararFichero() throws Exception {
		File ficheroCfg = null;
		File pathFicheroCfg = null;
		// getResourceAsStream returns null when the resource is not on the classpath; the copy or
		// the close then throws, and cargarConfiguracion reports that as a missing file.
		InputStream inputStream = ManagerRSS.class.getClassLoader().getResourceAsStream("configAnuncios.properties");
		pathFicheroCfg = new File(obtenerPathFicheroConfig());
		ficheroCfg = new File(obtenerFicheroConfig());
		// mkdirs creates every missing parent folder before the copy writes into it.
		if(!pathFicheroCfg.exists()){
			pathFicheroCfg.mkdirs();
		}
		// An existing file is never overwritten, so edits made to the installed configuration
		// survive later calls.
		if (!ficheroCfg.exists()) {
			FileUtils.copyInputStreamToFile(inputStream, ficheroCfg);
		}
		inputStream.close();
	}

	/**
	 * Obtiene la fuente de sindicacion con los FEEDS
	 * 
	 * @param fuenteRSS
	 * @param esFeedURL true (URL) o false (fichero en disco).
	 * @return
	 */
	public SyndFeed obtenerFuenteFeeds(String fuenteRSS, boolean esFeedURL) {
		// Only the flag picks the source; leerFeeds instead decides by looking at the string
		// itself.
		if (esFeedURL){
			return obtenerFuenteFeedsPorURL(fuenteRSS);
		}
		else {
			return obtenerFuenteFeedsPorFichero(fuenteRSS);
		}
	}


	/**
	 * Obtiene la fuente de sindicacion con los FEEDS
	 * 
	 * @param urlRSS
	 * @return
	 */
	public SyndFeed obtenerFuenteFeedsPorURL(String urlRSS) {
		SyndFeed feed = null;
		try {
			// A null or empty argument falls back to a fixed default feed URL.
			if (urlRSS == null || urlRSS.equals(""))
				urlRSS = "https://www.noticias.example/src/modulos/mod_listas_notas/rss/streamNoticias.xml";
			URL feedSource = new URL(urlRSS);
			SyndFeedInput input = new SyndFeedInput();
			URLConnection conexion = feedSource.openConnection();
			// ROME's XmlReader works out the character encoding from the connection's content type
			// and the XML prolog before the feed is parsed.
			XmlReader lector = new XmlReader(conexion);
			feed = input.build(lector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null on any failure, after the stack trace is printed, so callers must check for null.
		return feed;
	}

	/**
	 * Obtiene la fuente de sindicacion con los FEEDS
	 * 
	 * @param ficheroRSS
	 * @return
	 */
	public SyndFeed obtenerFuenteFeedsPorFichero(String ficheroRSS) {
		SyndFeed feed = null;
		System.out.println("obtenerFuenteFeedsPorFichero" + ficheroRSS + ")");
		try {
			// A null or empty name falls back to "streamNoticias.xml", which is resolved against
			// the working directory.
			if (ficheroRSS == null || ficheroRSS.equals(""))
				ficheroRSS = "streamNoticias.xml";
			File f = new File(ficheroRSS);
			SyndFeedInput input = new SyndFeedInput();
			XmlReader lector = new XmlReader(f);
			feed = input.build(lector);
		} catch (Exception e) {
			// Errors are only reported on standard error; the method then returns null.
			System.err.println("Error obteniendo el fichero fuente RSS - " + e.getMessage());
		}
		return feed;
	}

	/**
	 * Devuelve el texto del XML de la URL indicada.
	 * 
	 * @param urlXml
	 * @return
	 */
	public String getXmlText(String urlXml) {
        // Reads the URL line by line with the platform default charset and ends every line with
        // "\n", so lines "a" and "b" give "a\nb\n"; an empty stream leaves the result null, while
        // any exception returns "".
        InputStream is = null;
        String result = null;
        BufferedReader br;
        String line;
        try {
            URL url = new URL(urlXml);
            is = url.openStream();
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                result = (result == null ? "" : result) + line + "\n";
            }
        } catch (Exception e) {
        	return "";
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
               
            }

        }
        return result;
}

	/**
	 * 
	 * @param fuenteRSS
	 * @return
	 */
	public List<FeedVO> leerFeeds(String fuenteRSS) {
		FeedVO feedVO = null;
		List<FeedVO> listaFeeds = null;

		SyndFeed feed = null;

		// Any string containing "http" anywhere is treated as a URL; everything else is treated as
		// a file path.
		if (fuenteRSS.contains("http"))
			feed = obtenerFuenteFeedsPorURL(fuenteRSS);
		else
			feed = obtenerFuenteFeedsPorFichero(fuenteRSS);

		// Null, not an empty list, is returned when the feed could not be read or has no entries.
		List<SyndEntry> listaEntradas = getCurrentEntries(feed);
		if (listaEntradas != null && !listaEntradas.isEmpty()) {
			listaFeeds = new ArrayList<>();
			for (SyndEntry entrada : listaEntradas) {
				feedVO = new FeedVO(entrada);
				listaFeeds.add(feedVO);
			}
		}
		return listaFeeds;
	}


	/**
	 * Modifica la entrada con ese link del fichero de los Feeds
	 * 
	 * @param ficheroRSS
	 * @param link
	 * @param eliminarFeed (true o false)
	 */
	public void modificarFeed(String ficheroRSS, String titulo, String link, Date fechaPublicacion, String categoria, String contenido, boolean eliminarFeed) {
		SyndFeed feed = null;
		SyndContent content = null;
		SyndEntry entradaOri = null;
		SyndEntry entradaMod = null;
		SyndCategory category = null;
		List<SyndCategory> listaCategs = null;

		// The text fields are stripped of HTML tags and mapped entities before they are stored,
		// matching what escribirFeed stores.
		titulo = formatearContenido(titulo);
		categoria = formatearContenido(categoria);
		contenido = formatearContenido(contenido);
		
		// Links lacking the site host get it prepended; entries are matched only by their idnota
		// value, through validarLinks.
		if (!link.contains("www.noticias.example"))
			link = "www.noticias.example".concat(link);

		// A file that is missing or cannot be parsed ends the call silently, and nothing is
		// written.
		feed = obtenerFuenteFeedsPorFichero(ficheroRSS);
		if (feed == null)
			return;

		List<SyndEntry> listaEntradas = getCurrentEntries(feed);
		if (listaEntradas == null)
			listaEntradas = new ArrayList<>();
		if (listaEntradas != null && !listaEntradas.isEmpty()) {

			for (SyndEntry tmpEntrada : listaEntradas) {
				// Only the first entry, in list order, whose idnota matches is changed or removed.
				if (validarLinks(tmpEntrada.getLink(), link)) {
					if (!eliminarFeed) {
						try {
							entradaMod = (SyndEntry) tmpEntrada.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						entradaMod.setTitle(titulo);
						entradaMod.setLink(link);
						entradaMod.setPublishedDate(fechaPublicacion);
						// Old categories are always dropped; a new single category is set only
						// when the text is non-blank, so a blank one leaves the entry with no
						// category.
						entradaMod.getCategories().clear();
						if(categoria != null && !categoria.trim().equals("")) {
							category = new SyndCategoryImpl();
							category.setName(categoria);
							listaCategs = new ArrayList<>();
							listaCategs.add(category);
							entradaMod.setCategories(listaCategs);
						}
						content = new SyndContentImpl();
						content.setType("text/html");
						content.setValue(contenido);
						content.setMode(categoria);
						entradaMod.setDescription(content);
					}
					entradaOri = tmpEntrada;
					break;
				}
			}
		}

		// Keeping the index puts the edited entry back in the same slot: a match at index 2 of 5
		// is removed and its edited clone is inserted at 2, so the order of the entries is kept.
		int indiceEntradaOri = -1;
		if (entradaOri != null) {
			indiceEntradaOri = listaEntradas.indexOf(entradaOri);
			listaEntradas.remove(entradaOri);
		}
		// With eliminarFeed true the entry is only removed; when nothing matched, no entry is
		// added and the file is rewritten with the same entries.
		if (!eliminarFeed && entradaMod != null){
			if (indiceEntradaOri != -1)
				listaEntradas.add(indiceEntradaOri, entradaMod);
			else
				listaEntradas.add(entradaMod);
		}

		feed.setEntries(listaEntradas);

		Writer writer;
		try {
			// The whole feed is written back over the same file in UTF-8.
			writer = new OutputStreamWriter(new FileOutputStream(ficheroRSS), "UTF-8");
			
			SyndFeedOutput output = new SyndFeedOutput();
			writer.write(output.outputString(feed));
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FeedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Añade el feed informado al fichero estandar
	 * @param titulo
	 * @param link
	 * @param fechaPublicacion
	 * @param categoria
	 * @param contenido
	 */
	public void escribirFeed(String titulo, String link, Date fechaPublicacion, String categoria, String contenido) {
		// Appends to the working-directory "streamNoticias.xml", or creates it as a new rss_1.0
		// feed with fixed title, link and description when it cannot be read.
		SyndFeed feed = null;
		SyndEntry entry = null;
		SyndContent content = null;
		SyndCategory category = null;
		
		titulo = formatearContenido(titulo);
		contenido = formatearContenido(contenido);
		categoria = formatearContenido(categoria);
		
		List<SyndEntry> listaEntries = new ArrayList<>();
		List<SyndCategory> listaCategs = new ArrayList<>();

		category = new SyndCategoryImpl();
		// formatearContenido keeps null as null, so a missing category becomes "General".
		category.setName(categoria != null ? categoria : "General");
		listaCategs.add(category);

		feed = getFeedFichero();
		if (feed != null) {
			listaEntries = getCurrentEntries(feed);
			if(listaEntries == null)
				listaEntries = new ArrayList<>();

			entry = new SyndEntryImpl();
			entry.setTitle(titulo);
			entry.setLink(link);
			entry.setPublishedDate(fechaPublicacion);
			entry.setCategories(listaCategs);

			content = new SyndContentImpl();
			content.setType("text/html");
			content.setValue(contenido);
			entry.setDescription(content);
			
			// Here the entry always goes at the end; the overload with a path inserts it by date
			// instead.
			listaEntries.add(entry);
			
			feed.setEntries(listaEntries);
		} else {
			feed = new SyndFeedImpl();
			feed.setFeedType("rss_1.0");
			feed.setTitle("Noticias de la empresa");
			feed.setLink("www.noticias.example");
			feed.setDescription("Mantengase actualizado con nosotros");
			feed.setPublishedDate(new Date());
			feed.setCategories(listaCategs);

			entry = new SyndEntryImpl();
			entry.setTitle(titulo);
			entry.setLink(link);
			entry.setPublishedDate(fechaPublicacion);
			entry.setCategories(listaCategs);
			
			//descripcion de la entrada en html
			content = new SyndContentImpl();
			content.setType("text/html");
			content.setMode(categoria);
			content.setValue(contenido);
			entry.setDescription(content);

			listaEntries.add(entry);

			feed.getEntries().clear();
			feed.setEntries(listaEntries);
		}

		try {
			String ficheroFeed = "streamNoticias.xml";
			Writer writer = new OutputStreamWriter(new FileOutputStream(ficheroFeed), "UTF-8");
			SyndFeedOutput output = new SyndFeedOutput();
			output.output(feed, writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FeedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Añade el feed informado al fichero indicado
	 * @param fuenteRSS
	 * @param feed
	 */
	public void escribirFeed(String fuenteRSS, FeedVO feed) {
		// On an unparseable date the current time is used, so the entry is still written.
		Date fechaPublicacion = null;
		try {
			fechaPublicacion = formateadorFechas.parse(feed.getFecha());
		} catch (ParseException e) {
			System.out.println("Fecha con formato erroneo! - (" + feed.getFecha() + ")");
			fechaPublicacion = new Date();
		}
		escribirFeed(fuenteRSS, feed.getTitulo(), feed.getUrl(), fechaPublicacion, feed.getTipoNota(), feed.getDescripcion());
	}
	
	
	/**
	 * Añade el feed informado al fichero 
	 * @param fuenteRSS
	 * @param titulo
	 * @param link
	 * @param fechaPublicacion
	 * @param categoria
	 * @param contenido
	 */
	public void escribirFeed(String fuenteRSS, String titulo, String link, Date fechaPublicacion, String categoria, String contenido) {
		SyndFeed feed = null;
		SyndEntry entry = null;
		SyndContent content = null;
		SyndCategory category = null;

		List<SyndEntry> listaEntries = new ArrayList<SyndEntry>();
		List<SyndCategory> listaCategs = new ArrayList<SyndCategory>();
		List<SyndCategory> listaCategsEntry = new ArrayList<SyndCategory>();
		
		// modificarFeed da formato al texto: recibe el original
		String tituloOri = titulo;
		// modificarFeed formats the text itself, so it must receive these unformatted originals.
		String categoriaOri = categoria;
		String contenidoOri = contenido;
		titulo = formatearContenido(titulo);
		categoria = formatearContenido(categoria);
		contenido = formatearContenido(contenido);
		
		category = new SyndCategoryImpl();
		category.setName(categoria != null ? categoria : "General");

		// getFeedFichero(path) returns null when the file does not exist, which leads to the
		// new-feed branch below.
		feed = getFeedFichero(fuenteRSS);
		if (feed != null) {
			listaEntries = getCurrentEntries(feed);
			if(listaEntries == null)
				listaEntries = new ArrayList<>();
			listaCategs = getCurrentCategories(feed);
			if(listaCategs == null)
				listaCategs = new ArrayList<>();
			listaCategs.add(category);
			// The entry gets its own one-element category list, holding only the category passed
			// in.
			listaCategsEntry.add(category);
			entry = new SyndEntryImpl();
			entry.setTitle(titulo);
			entry.setLink(link);
			entry.setPublishedDate(fechaPublicacion);
			entry.setCategories(listaCategsEntry);

			content = new SyndContentImpl();
			content.setType("text/html");
			content.setValue(contenido);
			entry.setDescription(content);
			
			// Keeps the entries newest first. With existing dates ordered D3 > D2 > D1 and a new
			// date between D3 and D2, the loop passes D3 and stops at D2, so the entry goes in at
			// index 1.
			int posInsercion = buscaIndiceDeInsersion(fechaPublicacion, listaEntries);
			
			listaEntries.add(posInsercion, entry);
			
			feed.setEntries(listaEntries);

			listaCategs.add(category);
		} else {
			feed = new SyndFeedImpl();
			feed.setFeedType("rss_1.0");
			feed.setTitle("Noticias de la empresa");
			feed.setLink("www.noticias.example");
			feed.setDescription("Mantengase actualizado con nosotros");
			feed.setPublishedDate(new Date());

			listaCategs.add(category);
			feed.setCategories(listaCategs);

			entry = new SyndEntryImpl();
			entry.setTitle(titulo);
			entry.setLink(link);
			entry.setPublishedDate(fechaPublicacion);
			entry.setCategories(listaCategs);

			content = new SyndContentImpl();
			content.setType("text/html");
			content.setValue(contenido);
			entry.setDescription(content);

			listaEntries.add(entry);

			feed.setEntries(listaEntries);
		}

		try {
			// After writing, modificarFeed re-reads the file and rewrites the first entry whose
			// idnota matches this link, with the link prefixed by the site host when it lacks it.
			Writer writer = new OutputStreamWriter(new FileOutputStream(fuenteRSS), "UTF-8");
			SyndFeedOutput output = new SyndFeedOutput();
			output.output(feed, writer);
			writer.close();
			modificarFeed(fuenteRSS, tituloOri, link, fechaPublicacion, categoriaOri, contenidoOri, false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FeedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the leading entries whose date is not earlier than the new one: an empty list gives
	 * 0, and an entry with an equal date stays ahead of the new one.
	 */
	private int buscaIndiceDeInsersion(Date fechaPublicacion, List<SyndEntry> listaEntries) {
		int contador = 0;
		for(SyndEntry s : listaEntries) {
			Date fecha = s.getPublishedDate();
			if(fechaPublicacion.after(fecha)) break;
			contador++;
		}
		return contador;
	}

	/**
	 * Lee el feed del fichero estandar.
	 * 
	 * @return
	 */
	public SyndFeed getFeedFichero() {
		// Reads the fixed working-directory "streamNoticias.xml"; any failure prints the exception
		// and returns null.
		SyndFeed feed = null;

		try {
			String ficheroFeed = "streamNoticias.xml";

			File f = new File(ficheroFeed);
			SyndFeedInput input = new SyndFeedInput();
			feed = input.build(new XmlReader(f));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * Lee el feed de la URL indicada.
	 * 
	 * @param url
	 * @return
	 */
	public SyndFeed getFeedURL(String url) {
		// ROME's XmlReader opens the URL connection itself here.
		SyndFeed feed = null;

		try {
			URL feedSource = new URL(url);
			SyndFeedInput input = new SyndFeedInput();
			feed = input.build(new XmlReader(feedSource));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * @param path
	 * @return
	 */
	public SyndFeed getFeedFichero(String path) {
		// Returns null for a missing file without printing anything; only parse errors are
		// printed.
		SyndFeed feed = null;
		try {
			File f = new File(path);
			if (f.exists()) {
				SyndFeedInput input = new SyndFeedInput();
				feed = input.build(new XmlReader(f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return feed;
	}

	/**
	 * Lee el fichero RSS y devuelve todos las entradas que tiene el feed en ese 
	 * momento
	 * 
	 * @return
	 */
	public List<SyndEntry> getCurrentEntries(String url) {
		// Copies the entries into a new list, so callers can add or remove entries without
		// touching the feed until they call setEntries; it returns null when there are none, and a
		// cast failure part-way through returns the entries copied so far.
		List<SyndEntry> listaEntries = null;

		try {
			URL feedSource = new URL(url);
			SyndFeedInput input = new SyndFeedInput();
			SyndFeed feed = input.build(new XmlReader(feedSource));
			if(feed != null && feed.getEntries() != null && !feed.getEntries().isEmpty()) {
				listaEntries = new ArrayList<>();
				for (Object objEntrada : feed.getEntries()) {
					SyndEntry sEntrada = (SyndEntry) objEntrada;
					listaEntries.add(sEntrada);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return listaEntries;
	}
	
	/**
	 * Lee el fichero RSS y devuelve todos las entradas que tiene el feed en ese 
	 * momento
	 * 
	 * @return
	 */
	public List<SyndEntry> getCurrentEntries(SyndFeed feed) {
		List<SyndEntry> listaEntries = null;

		// Same copy as the URL overload, but on a feed that is already parsed; a null feed or an
		// empty entry list gives null.
		if(feed != null && feed.getEntries() != null && !feed.getEntries().isEmpty()) {
			try {
				listaEntries = new ArrayList<>();
				for (Object objEntrada : feed.getEntries()) {
					SyndEntry sEntrada = (SyndEntry) objEntrada;
					listaEntries.add(sEntrada);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return listaEntries;
	}

	/**
	 * Devuelve las categorias que tiene el feed.
	 * 
	 * @param feed
	 * @return
	 */
	public List<SyndCategory> getCurrentCategories(SyndFeed feed) {
		List<SyndCategory> listaCategorias = null;

		// Copies the feed-level categories the same way, with null for none.
		if(feed != null && feed.getCategories() != null && !feed.getCategories().isEmpty()) {
			try {
				listaCategorias = new ArrayList<>();
				for (Object objCategoria : feed.getCategories()) {
					SyndCategory sCategoria = (SyndCategory) objCategoria;
					listaCategorias.add(sCategoria);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return listaCategorias;
	}

	/**
	 * Metodo que carga los feed con los ultimos anuncios y los lleva al fichero informado
	 * @param ficheroFeed (Path completo y nombre del fichero)
	 */
	public void cargarFeedsDB(String ficheroFeed) {
		// Delegates with no start date.
		cargarFeedsDB(ficheroFeed, null);
	}

	/**
	 * Metodo que carga los feed con los ultimos anuncios y los lleva al fichero informado
	 * @param ficheroFeed (Path completo y nombre del fichero)
	 */
	public void cargarFeedsDB(String ficheroFeed, String fechaDesde) {
		String sql = null;
		String urlFeed = null;

		Connection conn = null;
		FuncionesDB funcDB = new FuncionesDB();
		List<HashMap<String, Object>> datosConsulta  = null;
		// A null path defaults to "streamNoticias.xml" in the working directory.
		if (ficheroFeed == null)
			ficheroFeed = "streamNoticias.xml";
		try {
			sql = buildQuery(null);
			conn = funcDB.getConnection();
			datosConsulta = funcDB.ejecutarQuery(sql, conn);

			File fileFeed = new File(ficheroFeed);
			// Deleting the file first makes the first escribirFeed call take its new-feed branch,
			// so the file holds only rows from this query.
			if(fileFeed.exists())
				fileFeed.delete();

			if (datosConsulta != null) {
				FeedVO feed = null;
				for (int indx = 0; indx < datosConsulta.size(); indx++) {
					feed = new FeedVO(datosConsulta.get(indx));
					// Rows whose tipo_nota is null or has no URL path in ConstantesRSS are
					// skipped. The others get the link host + path + "#" + idNota, so note 42 ends
					// with "#42".
					if (feed.getTipoNota() != null && ConstantesRSS.getURLFeed(feed.getTipoNota()) != null) {
						urlFeed = "www.noticias.example";
						urlFeed = urlFeed.concat(ConstantesRSS.getURLFeed(feed.getTipoNota()));
						urlFeed = urlFeed.concat("#");
						urlFeed = urlFeed.concat(String.valueOf(feed.getIdNota()));
						feed.setUrl(urlFeed);
						escribirFeed(ficheroFeed, feed);
					}
				}
			}
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException se) {
				se.printStackTrace();
			} 
		}
	}

	/**
	 * Método que obtiene la ruta del fichero que lleva la información de todos los anuncios.
	 * @return String ruta del fichero.
	 */
	private static String obtenerFicheroAnuncios(){
		// Same OS test as the configuration path, but using the data folders.
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			return ConstantesRSS.STR_SWT_DAT_FOLDER_WIN + "anuncios.properties";
		}
		else{
			return ConstantesRSS.STR_SWT_DAT_FOLDER_LINUX + "anuncios.properties";	
		}
	}


	/**
	 * Método que registra cada anuncio y su estado (visto, nuevo).
	 * @param URLAnuncio URL del anuncio para identificarlo.
	 * @param estado del anuncio, nuevo: 1, visto: 0.
	 *
	 */
	public void registrarEstado(String URLAnuncio, int estado) {
		// Loads the existing states, when the file exists, so the other announcements are kept,
		// then sets this one and rewrites the whole file.
		LogDatisa.getLoggerAplicacion().info("registrar estado de " + URLAnuncio);
		File ficheroAnuncios = new File(obtenerFicheroAnuncios());
		try {
			Properties prop = new Properties();
			if (ficheroAnuncios != null && ficheroAnuncios.exists()){
				FileInputStream inputStream = new FileInputStream(ficheroAnuncios);  
				// cargar el fichero propierties.
				prop.load(inputStream);
				inputStream.close();
			}
			// The key is the URL wrapped in double quotes, the form estadoAnuncio looks up; state
			// 1 for URL u is stored as key "u" with the quotes included and value "1".
			prop.setProperty("\""+URLAnuncio+"\"", String.valueOf(estado));
			// FileOutputStream throws FileNotFoundException when the data folder does not exist;
			// that error is only logged.
			FileOutputStream fileOut = new FileOutputStream(ficheroAnuncios);
			// registrar
			prop.store(fileOut, "Estado de los anuncios");
			fileOut.close();				
		} catch (FileNotFoundException e1) {
			LogDatisa.getLoggerAplicacion().error("No existe el fichero " + e1);
		} catch (IOException ex) {
			LogDatisa.getLoggerAplicacion().error("Error en la lectura " + ex);
		}  
	}


	/**
	 * Método que devuelve el valor del estado de un anuncio.
	 * @param URLAnuncio URL del anuncio.
	 * @return estado del anuncio, nuevo: 1, visto: 0, -1 si hay error.
	 */
	public int estadoAnuncio(String URLAnuncio) {
		// An unknown URL, or a missing state file, registers ESTADO_NO_LEIDO and returns it; an
		// I/O error returns -1, and a non-numeric stored value makes Integer.parseInt throw
		// NumberFormatException to the caller.
		File ficheroAnuncios = new File(obtenerFicheroAnuncios());
		try {
			Properties prop = new Properties();
			if (ficheroAnuncios != null && ficheroAnuncios.exists()){
				FileInputStream inputStream = new FileInputStream(ficheroAnuncios);  
				prop.load(inputStream);
				inputStream.close();
				String estado = prop.getProperty("\""+URLAnuncio+"\"");
				if (estado == null) {
					// si el anuncio no existe en el fichero hay que registralo.
					registrarEstado(URLAnuncio, ConstantesRSS.ESTADO_NO_LEIDO);
					return ConstantesRSS.ESTADO_NO_LEIDO;
				}
				return Integer.parseInt(estado);
			}
			// si no existe el fichero hay que generarlo y registrar el anuncio
			registrarEstado(URLAnuncio, ConstantesRSS.ESTADO_NO_LEIDO);
			return ConstantesRSS.ESTADO_NO_LEIDO;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * Método que obtiene un valor de una propiedad del fichero de configuración.
	 * 
	 * @param nombrePropiedad
	 * @return
	 */
	public String valorPropiedadConfig(String nombrePropiedad) {
		// Re-reads the configuration file on every call and returns null when the file or the key
		// is missing.
		String valor = null;
		File ficheroConfig = new File(obtenerFicheroConfig());
		try {
			Properties prop = new Properties();
			if (ficheroConfig != null && ficheroConfig.exists()){
				FileInputStream inputStream = new FileInputStream(ficheroConfig);  
				prop.load(inputStream);
				inputStream.close();
				valor = prop.getProperty(nombrePropiedad);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return valor;
	}


	/**
	 * Construye la consulta de las ultimas notas de avisos y formaciones.
	 * 
	 * @return
	 */
	private String buildQuery(String fechaDesde) {
		// Selects rows whose tipo_nota is 'avisos' or 'Formaciones', taking the 20 highest id_nota
		// values, highest first.
		StringBuilder query = new StringBuilder();
		
		query.append(" SELECT ");
		query.append("id_nota, ");
		query.append("tipo_nota, ");
		query.append("fecha, ");
		query.append("titulo, ");
		query.append("descripcion");
		query.append(" FROM ");
		query.append("mod_listas_notas_notas");
		query.append(" WHERE ");
		query.append("tipo_nota");
		query.append(" = ");
		query.append("'avisos'");
		query.append(" OR ");
		query.append("tipo_nota");
		query.append(" = ");
		query.append("'Formaciones'");
		query.append(" ORDER BY ");
		query.append("id_nota");
		query.append(" DESC");
		query.append(" LIMIT 20 ");

		return query.toString();
	}

	
	/**
	 * Comprueba que lo dos links informados correspondan al mismo idNota
	 * @param linkA
	 * @param linkB
	 * @return
	 */
	private boolean validarLinks(String linkA, String linkB) {
		// Takes the text after "idnota=" up to the first "&" in the link, when that "&" lies after
		// the token. "a?idnota=15&x=1" gives "15", and "b?idnota=15" with no "&" also gives "15",
		// so the two links match.
		String tokenIni = "idnota=";
		String tokenFin = "&";
		String idA = null;
		String idB = null;
	    int indexIni=linkA.indexOf(tokenIni)+tokenIni.length();
	    int indexFin=linkA.indexOf(tokenFin);
	    idA = linkA.substring(indexIni);
		if (indexFin != -1 && indexFin > indexIni) {
		    idA = idA.substring(0, indexFin - indexIni);
		}
		
		indexIni=linkB.indexOf(tokenIni)+tokenIni.length();
		indexFin=linkB.indexOf(tokenFin);
	    idB = linkB.substring(indexIni);
		if (indexFin != -1 && indexFin > indexIni) {
		    idB = idB.substring(0, indexFin - indexIni);
		}

		return idA.equals(idB);
	}

	/**
	 * Removes each "<...>" span non-greedily, then applies the entity map in order:
	 * "<p>Canci&oacute;n & m&aacute;s</p>" becomes "Canción &amp; más".
	 */
	private String formatearContenido(String contenido) {
		if(contenido == null) {
			return null;
		}
		String frmtContenido = contenido.replaceAll("\\<.*?>", ""); // Borra etiquetas HTML
		for (String origen : mapaFormato.keySet()) {
			String destino = mapaFormato.get(origen);
			frmtContenido = frmtContenido.replaceAll(origen, destino);
		}
		return frmtContenido;
	}
	
}
