/*
 * Carries one note as plain fields, with the date kept as text in the yyyy-MM-dd pattern. Three
 * constructors fill it from different sources: explicit values, a ROME SyndEntry read from a feed,
 * or a map of column names to values whose keys match the STR_CAMPO_ constants of ConstantesRSS.
 * The SyndEntry and map constructors leave null any field their source does not supply.
 */
package es.altenor.rss.modelo;

import com.sun.syndication.feed.synd.SyndEntry;

import es.altenor.rss.constantes.ConstantesRSS;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FeedVO {
	private Integer idNota;
	private String url;
	private String fecha;
	private String titulo;
	private String tipoNota;
	private String descripcion;
	/**
	 * Each instance owns its formatter, because SimpleDateFormat keeps mutable state. As a field
	 * initializer it is ready before any constructor body runs, which the SyndEntry constructor
	 * and the Date setters rely on.
	 */
	private SimpleDateFormat formateadorFechas = new SimpleDateFormat(
			ConstantesRSS.STR_FORMATO_FECHAS_BD);

	public FeedVO(Integer idNota, String titulo, String tipoNota,
			String descripcion, String fecha, String url) {
		super();
		this.idNota = idNota;
		this.url = url;
		this.fecha = fecha;
		this.titulo = titulo;
		this.tipoNota = tipoNota;
		this.descripcion = descripcion;
	}

	@Override
	public String toString() {
		return "FeedVO [ \nidNota=" + idNota + ",\n url=" + url + ",\n fecha="
				+ fecha + ",\n titulo=" + titulo + ",\n tipoNota=" + tipoNota
				+ ",\n descripcion=" + descripcion + "\n]";
	}

	/**
	 * idNota is not set here. The entry must have a description, because getValue is called on it
	 * directly. Only the first category becomes tipoNota, taken from its toString.
	 */
	public FeedVO(SyndEntry feed) {
		this.url = feed.getLink();
		this.fecha = formateadorFechas.format(feed.getPublishedDate());
		this.titulo = feed.getTitle();
		this.descripcion = feed.getDescription().getValue();
		if (feed.getCategories() != null && !feed.getCategories().isEmpty()) {
			this.tipoNota = feed.getCategories().get(0).toString();
		}
	}

	/**
	 * Keys not named by a STR_CAMPO_ constant are ignored. The id value must be an Integer and the
	 * date a java.sql.Date, or the casts throw ClassCastException. The date is stored through its
	 * toString, which gives the same yyyy-MM-dd shape as the formatter.
	 */
	public FeedVO(HashMap<String, Object> datosFeeds) {
		Set<String> llaves = datosFeeds.keySet();
		Iterator<String> iterador = llaves.iterator();
		while (iterador.hasNext()) {
			String llave = iterador.next();
			Object atributo = datosFeeds.get(llave);
			if (llave.equals(ConstantesRSS.STR_CAMPO_ID_FEED)) {
				this.idNota = (Integer) atributo;
			} else if (llave.equals(ConstantesRSS.STR_CAMPO_URL_FEED)) {
				this.url = (String) atributo;
			} else if (llave.equals(ConstantesRSS.STR_CAMPO_FECHA_FEED)) {
				Date feedDate = (Date) atributo;
				this.fecha = feedDate.toString();
			} else if (llave.equals(ConstantesRSS.STR_CAMPO_TIPO_FEED)) {
				this.tipoNota = (String) atributo;
			} else if (llave.equals(ConstantesRSS.STR_CAMPO_TITULO_FEED)) {
				this.titulo = (String) atributo;
			} else if (llave.equals(ConstantesRSS.STR_CAMPO_DESCRIPC_FEED)) {
				this.descripcion = (String) atributo;
			}
		}
	}

	public Integer getIdNota() {
		return idNota;
	}

	public void setIdNota(Integer idNota) {
		this.idNota = idNota;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTipoNota() {
		return tipoNota;
	}

	public void setTipoNota(String tipoNota) {
		this.tipoNota = tipoNota;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = formateadorFechas.format(fecha);
	}
	
	/**
	 * java.sql.Date arguments select the more specific overload above; both overloads produce the
	 * same text.
	 */
	public void setFecha(java.util.Date fecha) {
		this.fecha = formateadorFechas.format(fecha);
	}	
}
