package utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDatisa {

	/**
	 * One shared logger named "aplicacion", configured by the logging backend.
	 */
	private static final Logger loggerAplicacion = LoggerFactory.getLogger("aplicacion");

	/**
	 * Devuelve el logger de la aplicación.
	 * 
	 * @return
	 */
	public static Logger getLoggerAplicacion() {
		return loggerAplicacion;
	}
}
