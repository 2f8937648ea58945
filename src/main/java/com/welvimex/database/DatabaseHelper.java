package com.welvimex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

/**
 * The reference database of OIDs, TYPs, PTYPs and products. It is built on first use from
 * assets/database: schema.sql, then data.txt, one row a line as Table|value|value...
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static DatabaseHelper instance;
	private final Context context;

	private DatabaseHelper(Context context)
	{
		super(context, "reference.db", null, 1);
		this.context = context;
	}

	/**
	 * @param context Any context for the first call; later calls may pass null.
	 * @return The one helper of the app.
	 */
	public static synchronized DatabaseHelper getInstance(Context context)
	{
		if (instance == null)
			instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	private String readAsset(String name) throws IOException
	{
		InputStream in = context.getAssets().open(name);
		try
		{
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		finally
		{
			in.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			for (String statement : readAsset("database/schema.sql").split(";"))
				if (statement.trim().length() > 0)
					db.execSQL(statement);

			for (String line : readAsset("database/data.txt").split("\n"))
			{
				String[] fields = line.trim().split("\\|");
				if (fields.length < 2)
					continue;
				// The values are bound as parameters, one mark each.
				String marks = "?" + new String(new char[fields.length - 2]).replace("\0", ",?");
				db.execSQL("INSERT INTO " + fields[0] + " VALUES (" + marks + ")", Arrays.copyOfRange(fields, 1, fields.length));
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Reference data missing", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Version 1 is the only one.
	}
}
