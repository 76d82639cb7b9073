/*
 * Runs the RSS tool from the command line. main first reads the feed at
 * ConstantesRSS.STR_URL_FEEDS_RSS through ManagerRSS.leerFeeds on every run. It then parses one
 * action flag plus flag/value pairs, checks the values that action needs, and either prints usage
 * text or calls one private helper. When several action flags are set, read wins over write, then
 * modify, delete and database load. Each helper creates its own ManagerRSS and passes it the
 * collected values.
 */
package es.altenor.rss.principal;

import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;

import es.altenor.rss.constantes.ConstantesRSS;
import es.altenor.rss.funciones.ManagerRSS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConectorRSS {

	// Argumentos posibles
	private static final String PARAM_C = "-c";
	private static final String PARAM_F = "-f";
	private static final String PARAM_G = "-g";
	private static final String PARAM_L = "-l";
	private static final String PARAM_P = "-p";
	private static final String PARAM_T = "-t";
	private static final String PARAM_U = "-u";
	private static final String PARAM_W = "-w";
	private static final String PARAM_M = "-m";
	private static final String PARAM_D = "-d";
	private static final String PARAM_R = "-r";
	private static final String PARAM_B = "-b";

	public static void main(String[] args) {
		ManagerRSS managerRSS = new ManagerRSS();
		// Runs before and independently of argument parsing, so it happens even when the arguments
		// are later rejected.
		managerRSS.leerFeeds(ConstantesRSS.STR_URL_FEEDS_RSS);

		boolean leerFeeds = false;
		boolean escribirFeed = false;
		boolean eliminarFeed = false;
		boolean modificarFeed = false;
		boolean cargarFeedsBD = false;
		boolean parametrosErroneos = false;

		String fURL = null;
		String fLink = null;
		String fPath = null;
		String fTitulo = null;
		String fContenido = null;
		String fCategoria = null;
		String fechaPublicacion = null;
		// Defaults to the current time, which is kept when -f is absent or cannot be parsed.
		Date fechaPub = new Date();
		SimpleDateFormat formateadorFechas = new SimpleDateFormat(
				ConstantesRSS.STR_FORMATO_FECHAS_BD);

		String argumento;
		String valor;

		int incremento = 0;

		// Obtenemos los parametros
		if ((args.length - 1) % 2 == 0) {

			// Action flags advance by one; every other flag advances by two to skip its value.
			// Trace for -w -p f.xml -t T: i=0 sets escribirFeed, i=1 reads f.xml, i=3 reads T, and
			// i=5 ends the loop.
			for (int i = 0; i < args.length; i += incremento) {
				incremento = 2;
				// Only the flag is lowercased, so -W matches -w, while values keep their case.
				argumento = args[i].toLowerCase();

				if (args.length > 1) {
					// The next argument is read even for action flags; after the last one there is none.
					valor = i + 1 < args.length ? args[i + 1] : null;

					if (argumento.equals(PARAM_W)) {
						escribirFeed = true;
						incremento = 1;
					} else if (argumento.equals(PARAM_R)) {
						leerFeeds = true;
						incremento = 1;
					} else if (argumento.equals(PARAM_B)) {
						cargarFeedsBD = true;
						incremento = 1;
					} else if (argumento.equals(PARAM_M)) {
						modificarFeed = true;
						incremento = 1;
					} else if (argumento.equals(PARAM_D)) {
						eliminarFeed = true;
						incremento = 1;
					} else if (argumento.equals(PARAM_C)) {
						fContenido = valor;
					} else if (argumento.equals(PARAM_G)) {
						fCategoria = valor;
					} else if (argumento.equals(PARAM_F)) {
						fechaPublicacion = valor;
						try {
							// SimpleDateFormat is lenient by default, so out-of-range fields roll
							// over instead of failing; only text that does not begin with the
							// pattern reaches the catch.
							fechaPub = formateadorFechas.parse(fechaPublicacion);
						} catch (ParseException e) {
							System.out
									.println("Fecha con formato erroneo! - ("
											+ fechaPublicacion + ")");
							fechaPub = new Date();
						}
					} else if (argumento.equals(PARAM_L)) {
						fLink = valor;
					} else if (argumento.equals(PARAM_T)) {
						fTitulo = valor;
					} else if (argumento.equals(PARAM_P)) {
						fPath = valor;
					} else if (argumento.equals(PARAM_U)) {
						fURL = valor;
					} else {
						// An unknown flag keeps the step of two, so the token after it is consumed
						// as its value and never checked.
						parametrosErroneos = true;
					}
					System.out.print(argumento + " : " + valor);
				} else if (argumento.equals(PARAM_R)) {
					leerFeeds = true;
				} else {
					parametrosErroneos = true;
				}
			}
		}

		// Verificacion de requisitos de parametros para las diferentes
		// funcionalidades
		if (leerFeeds) {
			// Only the requirements of the highest-priority action are checked. -b has no check,
			// so cargarFeedsBD receives fPath as parsed, which is null if -p was absent.
			parametrosErroneos |= (fURL == null && fPath == null);
		} else if (escribirFeed) {
			// Writing needs the path plus at least one of title, link, category or content.
			parametrosErroneos |= (fPath == null)
					|| (fTitulo == null && fLink == null && fCategoria == null && fContenido == null);
		} else if (modificarFeed) {
			// Modifying also needs the link of the entry.
			parametrosErroneos |= (fPath == null) || (fLink == null)
					|| (fTitulo == null && fLink == null && fCategoria == null && fContenido == null);
		} else if (eliminarFeed) {
			// Deleting needs the file path and the link of the entry.
			parametrosErroneos |= (fPath == null || fLink == null);
		}

		if (!(escribirFeed || leerFeeds || cargarFeedsBD || modificarFeed || eliminarFeed)
				|| parametrosErroneos) {
			String msj = "Argumentos invalidos: \n";

			msj += PARAM_R + " " + "para leer feeds\n\n";

			msj += "[" + PARAM_U
					+ "] URL de la fuente de feeds \ufffd \n";
			msj += "[" + PARAM_P
					+ "] PATH del fichero fuente de feeds\n";
			msj += "\n\n";

			msj += PARAM_W + " " + "Para agregar un feed\n\n";
			msj += "[" + PARAM_P
					+ "] PATH del fichero fuente de feeds\n";
			msj += "[" + PARAM_L + "] LINK del feed\n";
			msj += "[" + PARAM_T + "] TITULO del feed\n";
			msj += "[" + PARAM_C + "] CONTENIDO del feed\n";
			msj += "[" + PARAM_G + "] CATEGORIA del feed\n";
			msj += "[" + PARAM_F
					+ "] FECHA DE PUBLICACI\ufffdN del feed\n";

			System.out.println(msj);
		} else {
			if (leerFeeds) {
				// -u takes precedence over -p; the boolean tells ManagerRSS whether the source is
				// a URL or a file path.
				if (fURL != null) {
					leerFeeds(fURL, true);
				} else if (fPath != null) {
					leerFeeds(fPath, false);
				}
			} else {
				if (escribirFeed) {
					escribirFeed(fPath, fTitulo, fLink, fechaPub, fCategoria,
							fContenido);
				} else if (modificarFeed) {
					modificarFeed(fPath, fTitulo, fLink, fechaPub, fCategoria,
							fContenido);
				} else if (eliminarFeed) {
					eliminarFeed(fPath, fLink);
				} else if (cargarFeedsBD) {
					cargarFeedsBD(fPath);
				}
			}
		}
	}

	/**
	 * Returns without output when the source could not be obtained. A null entry list is treated
	 * as empty, so the feed header still prints.
	 */
	private static void leerFeeds(String fuenteRSS, boolean esFeedURL) {
		ManagerRSS rssManager = new ManagerRSS();
		SyndFeed feed = rssManager.obtenerFuenteFeeds(fuenteRSS, esFeedURL);
		if (feed == null)
			return;
		List<SyndEntry> listaEntradasFeed = rssManager
				.getCurrentEntries(feed);
		if (listaEntradasFeed == null)
			listaEntradasFeed = new ArrayList<>();

		System.out.println("Fecha: " + feed.getPublishedDate());
		System.out.println("Titulo: " + feed.getTitle());
		System.out.println("Descrpci\ufffdn: " + feed.getDescription());

		System.out.println("Entradas relacionadas: \n");
		for (SyndEntry sEntrada : listaEntradasFeed) {
			System.out.println("Fecha : " + sEntrada.getPublishedDate());
			System.out.println("Titulo : " + sEntrada.getTitle());
			System.out.println("Link : " + sEntrada.getLink());
			System.out.println("Descrpci\ufffdn " + sEntrada.getDescription());
		}
	}

	private static void escribirFeed(String ficheroRSS, String titulo, String link,
			Date fechaPublicacion, String categoria, String contenido) {
		ManagerRSS rssManager = new ManagerRSS();
		rssManager.escribirFeed(ficheroRSS, titulo, link, fechaPublicacion, categoria,
				contenido);
	}

	private static void modificarFeed(String ficheroRSS, String titulo, String link,
			Date fechaPublicacion, String categoria, String contenido) {
		ManagerRSS rssManager = new ManagerRSS();
		rssManager.modificarFeed(ficheroRSS, titulo, link, fechaPublicacion,
				categoria, contenido, false);
	}

	/**
	 * Deletion goes through modificarFeed with the last argument true and every field except path
	 * and link set to null; modificarFeed above passes false instead.
	 */
	private static void eliminarFeed(String ficheroRSS, String link) {
		ManagerRSS rssManager = new ManagerRSS();
		rssManager.modificarFeed(ficheroRSS, null, link, null, null, null, true);
	}

	private static void cargarFeedsBD(String pathFicheroDestino) {
		ManagerRSS rssManager = new ManagerRSS();
		rssManager.cargarFeedsDB(pathFicheroDestino);
	}
}
