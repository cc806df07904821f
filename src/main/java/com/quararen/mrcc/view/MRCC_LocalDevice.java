/*
 * Marks an empty class as the ORMLite entity for table tbl_device; it declares no columns.
 */
package com.quararen.mrcc.view;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="tbl_device")
public class MRCC_LocalDevice{
	}
