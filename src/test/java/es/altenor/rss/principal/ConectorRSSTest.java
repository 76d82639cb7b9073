/*
 * Drives ConectorRSS.main end to end with the flags a user would type, then checks the text it
 * prints or the feed file it leaves behind. ejecutar captures standard output, entradas reparses a
 * written file with Rome into comparable strings, and escribir wraps the -w call with a fixed link
 * prefix and HTML content. File tests write under a per-test temporary folder, the URL test serves
 * the resource from a local HTTP server, and the database test needs the connection that
 * bd.properties describes.
 */
package es.altenor.rss.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import es.altenor.rss.funciones.FuncionesDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConectorRSSTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so files written by
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Dates are compared by day only, so the time of day the program stores does not affect the
	 * assertions.
	 */
	private final SimpleDateFormat formateadorFechas = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Ejecuta el programa como lo hace el usuario y devuelve lo que escribe.
	 */
	private String ejecutar(String... args) {
		PrintStream salidaOri = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		// Autoflush pushes every println into the buffer before it is read, and the finally block
		// restores the real stream even when main throws, so later tests still print normally.
		System.setOut(new PrintStream(salida, true));
		try {
			ConectorRSS.main(args);
		} finally {
			System.setOut(salidaOri);
		}
		return salida.toString();
	}

	/**
	 * Cada entrada del fichero como "titulo|link|contenido|fecha".
	 */
	@SuppressWarnings("unchecked")
	private List<String> entradas(File fichero) throws Exception {
		List<String> entradas = new ArrayList<>();
		// Each entry becomes title|link|description|published day, the same shape as the expected
		// lists; the description is read without a null check, so every entry compared here must
		// have one.
		for (SyndEntry entrada : (List<SyndEntry>) new SyndFeedInput().build(new XmlReader(fichero)).getEntries()) {
			entradas.add(entrada.getTitle() + "|" + entrada.getLink() + "|" + entrada.getDescription().getValue() + "|"
					+ formateadorFechas.format(entrada.getPublishedDate()));
		}
		return entradas;
	}

	private String escribir(String fichero, String id, String titulo, String fecha) {
		// The content mixes a tag and an entity, and the assertions expect it back as plain text;
		// for example, id 3 reads back as Texto 3.
		return ejecutar("-w", "-p", fichero, "-l", "www.noticias.example/avisos/#" + id, "-t", titulo,
				"-c", "<b>Texto</b>&nbsp;" + id, "-f", fecha);
	}

	@Test
	public void leeFeedDeFichero() throws Exception {
		String fichero = new File(getClass().getResource("/feed.xml").toURI()).getPath();
		String salida = ejecutar("-r", "-p", fichero);
		assertTrue(salida, salida.contains("Titulo : Primera noticia"));
		assertTrue(salida, salida.contains("Link : www.noticias.example/avisos/#1"));
		assertTrue(salida, salida.contains("Titulo : Segunda noticia"));
		assertTrue(salida, salida.contains("Link : www.noticias.example/seminarios/#2"));
		// La acción puede ir la última
		salida = ejecutar("-p", fichero, "-r");
		assertTrue(salida, salida.contains("Titulo : Segunda noticia"));
		// Un fichero que no existe no rompe el programa
		ejecutar("-r", "-p", new File(carpeta.getRoot(), "no_existe.xml").getPath());
	}

	@Test
	public void leeFeedDeURL() throws Exception {
		final byte[] xml = Files.readAllBytes(new File(getClass().getResource("/feed.xml").toURI()).toPath());
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL.
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/feed.xml", intercambio -> {
			intercambio.getResponseHeaders().set("Content-Type", "application/rss+xml");
			intercambio.sendResponseHeaders(200, xml.length);
			try (OutputStream cuerpo = intercambio.getResponseBody()) {
				cuerpo.write(xml);
			}
		});
		servidor.start();
		try {
			String salida = ejecutar("-r", "-u", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/feed.xml");
			assertTrue(salida, salida.contains("Titulo : Primera noticia"));
			assertTrue(salida, salida.contains("Link : www.noticias.example/seminarios/#2"));
		} finally {
			// Stopping with no delay releases the port even when an assertion above has failed.
			servidor.stop(0);
		}
	}

	@Test
	public void escribeEntradasDeMasNuevaAMasVieja() throws Exception {
		File fichero = new File(carpeta.getRoot(), "feed.xml");
		// Written out of date order (February, January, March), yet March is expected first, so
		// entries are kept newest first whatever the writing order. The expected title also shows
		// the entity decoded and the bare ampersand kept escaped.
		escribir(fichero.getPath(), "1", "M&aacute;s & media", "2026-02-01");
		escribir(fichero.getPath(), "2", "Vieja", "2026-01-01");
		escribir(fichero.getPath(), "3", "Nueva", "2026-03-01");
		assertEquals(Arrays.asList(
				"Nueva|www.noticias.example/avisos/#3|Texto 3|2026-03-01",
				"M\u00e1s &amp; media|www.noticias.example/avisos/#1|Texto 1|2026-02-01",
				"Vieja|www.noticias.example/avisos/#2|Texto 2|2026-01-01"), entradas(fichero));
	}

	@Test
	public void modificaYEliminaLaEntradaDeEseLink() throws Exception {
		File fichero = new File(carpeta.getRoot(), "feed.xml");
		escribir(fichero.getPath(), "1", "Uno", "2026-01-01");
		escribir(fichero.getPath(), "2", "Dos", "2026-02-01");

		ejecutar("-m", "-p", fichero.getPath(), "-l", "www.noticias.example/avisos/#1", "-t", "Uno cambiado",
				"-c", "Otro texto", "-f", "2026-01-05");
		// The new date 2026-01-05 is older than Dos's 2026-02-01, so the changed entry keeps its
		// link but moves below Dos.
		assertEquals(Arrays.asList(
				"Dos|www.noticias.example/avisos/#2|Texto 2|2026-02-01",
				"Uno cambiado|www.noticias.example/avisos/#1|Otro texto|2026-01-05"), entradas(fichero));

		ejecutar("-d", "-p", fichero.getPath(), "-l", "www.noticias.example/avisos/#2");
		assertEquals(Arrays.asList("Uno cambiado|www.noticias.example/avisos/#1|Otro texto|2026-01-05"),
				entradas(fichero));

		// Un link que no está no cambia nada
		ejecutar("-m", "-p", fichero.getPath(), "-l", "www.noticias.example/avisos/#7", "-t", "Otra");
		assertEquals(Arrays.asList("Uno cambiado|www.noticias.example/avisos/#1|Otro texto|2026-01-05"),
				entradas(fichero));

		// Un feed sin entradas se lee y se modifica sin romper el programa
		ejecutar("-d", "-p", fichero.getPath(), "-l", "www.noticias.example/avisos/#1");
		ejecutar("-m", "-p", fichero.getPath(), "-l", "www.noticias.example/avisos/#1", "-t", "Otra");
		ejecutar("-r", "-p", fichero.getPath());
		assertEquals(Arrays.asList(), entradas(fichero));
		// A delete against a file that does not exist must return normally, because an exception
		// from main would fail the test.
		ejecutar("-d", "-p", new File(carpeta.getRoot(), "no_existe.xml").getPath(), "-l", "www.noticias.example/avisos/#1");
	}

	@Test
	public void avisaDeArgumentosYFechasErroneos() throws Exception {
		File fichero = new File(carpeta.getRoot(), "feed.xml");
		// -w without -p is rejected before anything is written, which is why the file must still
		// be missing.
		String salida = ejecutar("-w", "-t", "Sin fichero");
		assertTrue(salida, salida.contains("Argumentos invalidos"));
		assertTrue(!fichero.exists());
		// -m y -d necesitan el link de la entrada
		salida = ejecutar("-m", "-p", fichero.getPath(), "-t", "Sin link");
		assertTrue(salida, salida.contains("Argumentos invalidos"));
		salida = ejecutar("-d", "-p", fichero.getPath());
		assertTrue(salida, salida.contains("Argumentos invalidos"));

		salida = escribir(fichero.getPath(), "1", "Sin fecha", "ayer");
		assertTrue(salida, salida.contains("Fecha con formato erroneo! - (ayer)"));
		// An unreadable date is reported, but the entry is still written and dated with the
		// current day.
		assertEquals(Arrays.asList("Sin fecha|www.noticias.example/avisos/#1|Texto 1|" + formateadorFechas.format(new Date())),
				entradas(fichero));
	}

	@Test
	public void cargaLasUltimasNotasDeLaBD() throws Exception {
		try (Connection conn = new FuncionesDB().getConnection()) {
			conn.createStatement().executeUpdate("DELETE FROM mod_listas_notas_notas");
			PreparedStatement insercion = conn.prepareStatement(
					"INSERT INTO mod_listas_notas_notas (id_nota, titulo, tipo_nota, descripcion, fecha) VALUES (?, ?, ?, ?, ?)");
			Object[][] notas = {
					{ 1, "Aviso nuevo", "avisos", "Desc 1", "2026-03-10" },
					{ 2, "Aviso viejo", "avisos", "Desc 2", "2026-01-10" },
					{ 3, "Evento", "eventos", "Desc 3", "2026-04-10" },
					{ 4, "Curso", "Formaciones", "Desc 4", "2026-02-10" } };
			for (Object[] nota : notas) {
				for (int i = 0; i < nota.length; i++) {
					// Index 4 is the fecha column, so its string becomes a java.sql.Date; the
					// other values are bound as given.
					insercion.setObject(i + 1, i == 4 ? java.sql.Date.valueOf((String) nota[i]) : nota[i]);
				}
				insercion.executeUpdate();
			}
		}
		File fichero = new File(carpeta.getRoot(), "feed.xml");
		// This entry, dated 2026-05-01, is absent after -b, so loading from the database replaces
		// the file's entries rather than adding to them.
		escribir(fichero.getPath(), "9", "Anterior", "2026-05-01");

		ejecutar("-b", "-p", fichero.getPath());
		// The eventos note is left out, the Formaciones note gets a seminarios link, and the three
		// kept notes run newest first: 10 March, 10 February, 10 January.
		assertEquals(Arrays.asList(
				"Aviso nuevo|www.noticias.example/avisos/#1|Desc 1|2026-03-10",
				"Curso|www.noticias.example/seminarios/#4|Desc 4|2026-02-10",
				"Aviso viejo|www.noticias.example/avisos/#2|Desc 2|2026-01-10"), entradas(fichero));
	}
}
