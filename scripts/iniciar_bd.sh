#!/usr/bin/env bash
# Deja en 127.0.0.1:3306 una MariaDB con la BD, el usuario y la tabla que piden
# src/main/resources/bd.properties y src/main/resources/esquema.sql (opcion -b y tests).
# Instala mariadb-server si falta y arranca un servidor propio si no responde ninguno.
# Se puede ejecutar varias veces.
set -euo pipefail
PATH="$PATH:/usr/sbin:/sbin"
raiz=$(cd "$(dirname "$0")/.." && pwd)
propiedades="$raiz/src/main/resources/bd.properties"
leer() { sed -n "s/^$1=//p" "$propiedades" | tr -d '\r'; }
url=$(leer url)
usuario=$(leer usuario)
clave=$(leer clave)
bd=${url##*/}
bd=${bd%%\?*}
datos=${CONECTOR_RSS_DATOS_BD:-/var/tmp/conector-rss-mariadb}
socket="$datos/mariadb.sock"

if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

responde() { mariadb-admin --host=127.0.0.1 --port=3306 --skip-ssl ping >/dev/null 2>&1; }

if ! responde; then
	if [ ! -d "$datos/mysql" ]; then
		mkdir -p "$datos"
		mariadb-install-db --no-defaults --user=root --datadir="$datos" >"$datos/install.log" 2>&1
	fi
	setsid mariadbd --no-defaults --user=root --datadir="$datos" --socket="$socket" \
		--pid-file="$datos/mariadb.pid" --bind-address=127.0.0.1 --port=3306 \
		--skip-name-resolve </dev/null >"$datos/mariadb.log" 2>&1 &
	for i in $(seq 60); do
		responde && break
		sleep 1
	done
	responde || { cat "$datos/mariadb.log"; exit 1; }
fi

admin=(mariadb --user=root)
[ -S "$socket" ] && admin+=(--socket="$socket")
"${admin[@]}" <<SQL
CREATE DATABASE IF NOT EXISTS \`$bd\`;
CREATE USER IF NOT EXISTS '$usuario'@'%' IDENTIFIED BY '$clave';
GRANT ALL PRIVILEGES ON \`$bd\`.* TO '$usuario'@'%';
SQL
"${admin[@]}" "$bd" <"$raiz/src/main/resources/esquema.sql"
echo "MariaDB lista en 127.0.0.1:3306, base de datos $bd"
