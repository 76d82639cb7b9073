/*
 * Holds shared constants for the RSS module: note states, feed metadata, the note table and column
 * names, SQL fragments, note-type titles, a type-to-path lookup, and folder paths for the
 * announcements module. Most values are compile-time constants. STR_APP, STR_APP_LINUX and the
 * folder paths built from them are computed once, when the class is first initialized, by calling
 * Ruta.obtenerRuta and reading the user.home system property, so their values depend on the
 * running environment.
 */
package es.altenor.rss.constantes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import utils.Ruta;

public class ConstantesRSS {

	// Constantes Modelo/BD
	public final static int ESTADO_LEIDO = 0;
	public final static int ESTADO_NO_LEIDO = 1;
	public final static int ESTADO_ELIMINADO = 2;

	// Constantes del controlador de feed RSS
	public final static String STR_VERSION_RSS = "rss_1.0";
	public final static String STR_FEED_WEB_URL = "www.nortesoft.example";
	public final static String STR_FEED_WEB_URL_TOKEN = "#";
	public final static String STR_URL_FEEDS_RSS = "https://www.nortesoft.example/src/modulos/mod_listas_notas/rss/streamAltenor.xml";
	public final static String STR_FICHERO_FEEDS_RSS = "https://www.nortesoft.example/src/modulos/mod_listas_notas/rss/streamAltenor.xml";
	public final static String STR_URL_AVISOS = "/avisos/";
	public final static String STR_URL_FORMACIONES = "/seminarios/";

	public final static String STR_TIPO_FEED = "rss_1.0";
	public final static String STR_TIPO_CONTENIDO_FEED = "text/html";
	/**
	 * Read as a regular expression, this matches a non-greedy run from a '<' to the nearest '>',
	 * so it matches one markup tag at a time.
	 */
	public final static String STR_FORMATO_CONT_HTML = "\\<.*?>";
	public final static String STR_LINK_FEED = "www.nortesoft.example";
	public final static String STR_TITULO_FEED = "Noticias de Nortesoft";
	public final static String STR_DESCRIPCION_FEED = "Mantengase actualizado con Nortesoft";
	public final static String STR_CATEGORIA_DEF_FEED = "General";// Default
	/**
	 * Four-digit year, then two-digit month and day, separated by hyphens; FeedVO and ConectorRSS
	 * both format and parse dates with it, and it has the same shape as java.sql.Date.toString
	 * output.
	 */
	public final static String STR_FORMATO_FECHAS_BD = "yyyy-MM-dd";
	/**
	 * Abbreviated month name and day of month; the month text depends on the formatter's locale.
	 */
	public final static String STR_FORMATO_FECHAS_UI = "MMM dd";

	// Constantes referentes a la BD de RSS
	public final static String STR_TABLA_FEEDS = "mod_listas_notas_notas";
	public final static String STR_CAMPO_ID_FEED = "id_nota";
	public final static String STR_CAMPO_TITULO_FEED = "titulo";
	public final static String STR_CAMPO_TIPO_FEED = "tipo_nota";
	public final static String STR_CAMPO_DESCRIPC_FEED = "descripcion";
	public final static String STR_CAMPO_FECHA_FEED = "fecha";
	public final static String STR_CAMPO_URL_FEED = "url";

	// Constantes referentes al manejo de la BD de RSS
	public final static String STR_SQL_FROM = " FROM ";
	public final static String STR_SQL_WHERE = " WHERE ";
	public final static String STR_SQL_SELECT = " SELECT ";
	public final static String STR_SQL_ORDER_BY = " ORDER BY ";
	public final static String STR_SQL_ORDER_DIRECTION = " DESC";
	/**
	 * Caps a query at 20 rows; placed after an ORDER BY with STR_SQL_ORDER_DIRECTION, it keeps the
	 * 20 highest values of the ordering column.
	 */
	public final static String STR_SQL_LIMIT_20 = " LIMIT 20 ";
	public final static String STR_SQL_OR = " OR ";
	public final static String STR_SQL_EQUAL = " = ";
	public final static String STR_SQL_SEPARADOR = ", ";

	// Constantes de títulos y tipos de nota
	public final static String STR_TITULO = "Noticias Nortesoft";
	public final static String STR_TITULO_AVISOS = "Avisos";
	public final static String STR_TITULO_FORMACIONES = "Formaciones";

	/**
	 * These two values are the keys of MAP_URL. Lookups are exact and case-sensitive, so the
	 * lowercase avisos and the capitalized Formaciones must be passed exactly as written.
	 */
	public final static String STR_TIPO_NOTA_AVISOS = "avisos";
	public final static String STR_TIPO_NOTA_FORMACIONES = "Formaciones";

	/**
	 * Filled only in the static block below and read only through getURLFeed, so its two mappings
	 * do not change after class initialization.
	 */
	private final static Map<String, String> MAP_URL;
	static {
		MAP_URL = new HashMap<String, String>();
		MAP_URL.put(STR_TIPO_NOTA_AVISOS, STR_URL_AVISOS);
		MAP_URL.put(STR_TIPO_NOTA_FORMACIONES, STR_URL_FORMACIONES);
	}

	/**
	 * Returns the path fragment for a note type, or null for any type that is not a key of
	 * MAP_URL: getURLFeed("avisos") gives "/avisos/", while getURLFeed("Avisos") gives null.
	 */
	public static String getURLFeed(String tipoFeed) {
		return MAP_URL.get(tipoFeed);
	}

	// Constantes del módulo de Anuncios
	public static final String STR_APP = obtenerRuta();
	public static final String STR_APP_LINUX = obtenerRuta();
	public static final String STR_DATOS = "Datos";
	public static final String STR_CONFIG = "Config";
	public static final String STR_MODULO = "dAnuncios";
	public static final String STR_WINDOWS = "windows";
	public static final String STR_FICHERO_CONFIG = "configAnuncios.properties";
	public static final String STR_FICHERO_ANUNCIOS = "anuncios.properties";
	public static final String STR_ATR_ICONO_LEIDO = "icono_anuncio_leido";
	public static final String STR_ATR_ICONO_NO_LEIDO = "icono_anuncio_no_leido";
	public static final String STR_ULT_FECHA_ACTUALIZ = "ultima_fecha_actualizacion";
	public static final String STR_ATRIBUTO_COLOR_FONDO = "color_fondo_anuncios(RGB)";
	public static final String STR_RGB_FONDO_DEFECTO = "255,255,133";
	public static final String STR_ICONO_LEIDO_DEFECTO = "icono_anuncio_leido";
	public static final String STR_ICONO_NO_LEIDO_DFCTO = "icono_anuncio_no_leido";

	public static final String STR_PATH_CARPETA_USUARIO = System
			.getProperty("user.home");
	public static final String STR_SWT_DAT_FOLDER_WIN = STR_PATH_CARPETA_USUARIO
			+ File.separator + STR_APP + File.separator + STR_DATOS
			+ File.separator;
	/**
	 * Example: with user.home /home/u, a separator of / and a route of App, this is
	 * /home/u/App/Datos/, and STR_SWT_CFG_FOLDER_LINUX below becomes
	 * /home/u/App/Datos/Config/dAnuncios/.
	 */
	public static final String STR_SWT_DAT_FOLDER_LINUX = STR_PATH_CARPETA_USUARIO
			+ File.separator
			+ STR_APP_LINUX
			+ File.separator
			+ STR_DATOS
			+ File.separator;
	/**
	 * Appends the Config and module folders to the data folder and again ends in a separator, so a
	 * file name such as STR_FICHERO_CONFIG can be appended directly.
	 */
	public static final String STR_SWT_CFG_FOLDER_WIN = STR_SWT_DAT_FOLDER_WIN
			+ STR_CONFIG + File.separator + STR_MODULO + File.separator;
	public static final String STR_SWT_CFG_FOLDER_LINUX = STR_SWT_DAT_FOLDER_LINUX
			+ STR_CONFIG + File.separator + STR_MODULO + File.separator;

	// Funciones genéricas
	public static String obtenerRuta() {
		return Ruta.obtenerRuta();
	}

}
