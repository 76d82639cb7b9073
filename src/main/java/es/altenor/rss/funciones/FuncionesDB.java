package es.altenor.rss.funciones;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class FuncionesDB {

	private static final String STR_FICHERO_BD = "bd.properties";

	/**
	 * Abre una conexión con la BD indicada en el fichero bd.properties (url, usuario, clave).
	 * 
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public Connection getConnection() throws SQLException, IOException {
		Properties prop = new Properties();
		// If bd.properties is not on the classpath this stream is null, and load fails with
		// NullPointerException instead of IOException.
		InputStream inputStream = FuncionesDB.class.getClassLoader().getResourceAsStream(STR_FICHERO_BD);
		prop.load(inputStream);
		inputStream.close();
		// A missing key is passed on as null. The caller owns the returned connection and must
		// close it.
		return DriverManager.getConnection(prop.getProperty("url"), prop.getProperty("usuario"), prop.getProperty("clave"));
	}

	/**
	 * Ejecuta la consulta y devuelve una fila por mapa, con el nombre de cada columna como llave.
	 * 
	 * @param sql
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap<String, Object>> ejecutarQuery(String sql, Connection conn) throws SQLException {
		// A query with no rows returns an empty list, never null.
		List<HashMap<String, Object>> filas = new ArrayList<>();
		try (Statement sentencia = conn.createStatement(); ResultSet resultado = sentencia.executeQuery(sql)) {
			ResultSetMetaData columnas = resultado.getMetaData();
			while (resultado.next()) {
				HashMap<String, Object> fila = new HashMap<>();
				for (int col = 1; col <= columnas.getColumnCount(); col++) {
					// The label honours SQL aliases. Columns sharing a label keep only the last
					// value in the map.
					fila.put(columnas.getColumnLabel(col), resultado.getObject(col));
				}
				filas.add(fila);
			}
		}
		return filas;
	}
}
