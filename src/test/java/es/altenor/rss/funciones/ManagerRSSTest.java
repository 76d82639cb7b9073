/*
 * Exercises ManagerRSS directly through one instance per test, checking configuration lookup,
 * per-link read state, parsing of the feed.xml test resource into FeedVO objects, and appending
 * entries to the standard stream file. The configuration is loaded once for the whole class before
 * any test runs, since the lookups read it.
 */
package es.altenor.rss.funciones;

import static org.junit.Assert.assertEquals;

import com.sun.syndication.feed.synd.SyndEntry;

import es.altenor.rss.constantes.ConstantesRSS;
import es.altenor.rss.modelo.FeedVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ManagerRSSTest {

	private final ManagerRSS managerRSS = new ManagerRSS();

	/**
	 * El módulo de anuncios prepara su configuración al arrancar.
	 */
	@BeforeClass
	public static void arrancarModulo() throws Exception {
		// Static and run once before all tests, so valorPropiedadConfig in every test sees the
		// values loaded here.
		ManagerRSS.cargarConfiguracion();
	}

	@Test
	public void leeLaConfiguracionCopiada() {
		assertEquals("255,255,133", managerRSS.valorPropiedadConfig(ConstantesRSS.STR_ATRIBUTO_COLOR_FONDO));
	}

	@Test
	public void guardaElEstadoDeCadaAnuncio() {
		// The nanoTime suffix gives a link no earlier run has stored, so its first state must be
		// the unread default.
		String url = "www.noticias.example/avisos/#" + System.nanoTime();
		assertEquals(ConstantesRSS.ESTADO_NO_LEIDO, managerRSS.estadoAnuncio(url));
		managerRSS.registrarEstado(url, ConstantesRSS.ESTADO_LEIDO);
		assertEquals(ConstantesRSS.ESTADO_LEIDO, managerRSS.estadoAnuncio(url));
	}

	@Test
	public void leeLosFeedsDeUnFichero() throws Exception {
		List<String> feeds = new ArrayList<>();
		for (FeedVO feed : managerRSS.leerFeeds(new File(getClass().getResource("/feed.xml").toURI()).getPath())) {
			feeds.add(feed.getTitulo() + "|" + feed.getUrl() + "|" + feed.getFecha() + "|" + feed.getDescripcion());
		}
		assertEquals(Arrays.asList(
				"Primera noticia|www.noticias.example/avisos/#1|2026-03-02|Texto uno",
				"Segunda noticia|www.noticias.example/seminarios/#2|2026-02-01|Texto dos"), feeds);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void agregaCadaFeedAlFicheroEstandar() {
		// Deletes the file left in the working directory by earlier runs, so the assertion sees
		// only these two entries, in the order they were written.
		new File("streamNoticias.xml").delete();

		managerRSS.escribirFeed("Primero", "www.noticias.example/avisos/#1", new Date(), "avisos", "Uno");
		managerRSS.escribirFeed("Segundo", "www.noticias.example/avisos/#2", new Date(), "avisos", "Dos");

		List<String> titulos = new ArrayList<>();
		for (SyndEntry entrada : (List<SyndEntry>) managerRSS.getFeedFichero().getEntries()) {
			titulos.add(entrada.getTitle());
		}
		assertEquals(Arrays.asList("Primero", "Segundo"), titulos);
	}
}
