package utils;

public class Ruta {

	/**
	 * Devuelve la carpeta de la aplicación, relativa a la carpeta del usuario.
	 * 
	 * @return nombre de la carpeta, sin separadores.
	 */
	public static String obtenerRuta() {
		// A bare name without separators; callers add their own when joining.
		return "Altenor";
	}
}
