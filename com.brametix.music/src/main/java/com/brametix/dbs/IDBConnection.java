package com.brametix.dbs;

/**
 * The databases of the program.
 */
public interface IDBConnection {
	/**
	 * The one database there is, so a DBType argument can only be AMDB.
	 */
	enum DBType {
		/** The program's own database (AMDB). */
		AMDB
	}
}
