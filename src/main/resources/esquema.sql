CREATE TABLE IF NOT EXISTS mod_listas_notas_notas (
	id_nota INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	titulo VARCHAR(255),
	tipo_nota VARCHAR(50),
	descripcion TEXT,
	fecha DATE,
	url VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;
