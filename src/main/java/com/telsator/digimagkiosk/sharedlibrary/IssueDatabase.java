/*
 * Keeps a local SQLite store of issues, their custom name/value attributes and a per-issue
 * download counter, through one writable connection opened in the constructor and held until
 * close. Each public method wraps its work in a transaction on that connection; read methods run
 * the query inside the transaction and walk the cursor after it has ended. onCreate builds the
 * version 7 schema directly, while onUpgrade walks an older file forward one version at a time.
 * The download counter also serves as a queue: incrementDownload and decrementDownloads move each
 * issue's count, and getDownloadQueue expands those counts into repeated ids.
 */
package com.telsator.digimagkiosk.sharedlibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.CustomAttributes;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.settings.DigiMagKioskSettings;
import com.telsator.sharedlibrary.Log;

import java.util.ArrayList;
import java.util.List;

public final class IssueDatabase
	extends SQLiteOpenHelper
{

	/**
	 * The product id prefix gives each product id its own database file.
	 */
	private static final String databaseName = DigiMagKioskSettings.DigiMagKioskLibrary_ProductID + "_digimagkioskdata.sqlite3";
	/**
	 * Set only by onCreate and onUpgrade, which SQLiteOpenHelper runs from getWritableDatabase in
	 * the constructor when the file is new or older than version 7, so it stays false when an
	 * existing version 7 file is simply opened.
	 */
	private boolean created = false;
	private SQLiteDatabase database = null;

	public IssueDatabase( final Context context )
	{
		// Version 7 is the last step that onUpgrade knows how to reach.
		super( context, databaseName, null, 7 );
		database = getWritableDatabase();
	}

	@Override
	public final synchronized void close()
	{
		if( database != null )
			database.close();
		super.close();
	}

	/**
	 * Returns 0 both when the issue has no issue_download row and when its stored count is 0.
	 * Inside decrementDownloads' transaction its own begin/end nests, so it sees values written
	 * earlier in that loop.
	 */
	private int getDownloadCount( final int id )
	{
		String[] columns = { "issueCount" };
		String[] p = { Integer.toString( id ) };
		Cursor result = null;
		int count = 0;
		database.beginTransaction();
		try
		{
			result = database.query( "issue_download", columns, "issueId=?", p, null, null, null );
			if( result != null &&
					result.moveToFirst() )
			{
				count = result.getInt( result.getColumnIndex( columns[0] ) );
			}
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
		return count;
	}

	public final Issue getIssue( final int id )
	{
		// An Issue is returned even when no row matches; it then carries only its default values
		// plus any custom attributes stored under that id.
		Issue issue = new Issue();
		String[] p = { Integer.toString( id ) };
		Cursor result = null;
		Cursor custom = null;
		database.beginTransaction();
		try
		{
			result = database.query( "issues", null, "issueId=?", p, null, null, null );

			custom = database.query( "issue_custom_data", null, "issueId=?", p, null, null, null );
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}

		if( result != null &&
				result.moveToFirst() )
		{
			// The positional reads follow the column order that onCreate and the version 7 upgrade
			// both produce: 0 issueId, 1 secretKey (read into iat), 2 productId, 3 name, 4
			// purchaseDate, 5 publishDate, 6 thumb (not read), 7 magazineUrl, 8 issueState, 9
			// totalSize, 10 parentId, 11 isParent. Reordering the table's columns changes what
			// these reads return.
			issue.setId( result.getInt( 0 ) );
			issue.setIat( result.getString( 1 ) );
			issue.setProductId( result.getString( 2 ) );
			issue.setName( result.getString( 3 ) );
			issue.setPurchaseDate( result.getInt( 4 ) );
			issue.setPublishDate( result.getInt( 5 ) );
			issue.setMagazineUrl( result.getString( 7 ) );
			issue.setIssueState( result.getString( 8 ) );
			issue.setTotalSize( result.getInt( 9 ) );
			issue.setParentId( result.getInt( 10 ) );
			issue.setisParent( result.getInt( 11 ) != 0 );
		}

		if( custom != null &&
				custom.moveToFirst() )
		{
			do
			{
				CustomAttributes attribute = new CustomAttributes();
				// issue_custom_data columns are issueId, name, value, so index 1 is the name and
				// index 2 the value.
				attribute.setName( custom.getString( 1 ) );
				attribute.setValue( custom.getString( 2 ) );
				issue.getCustom().add( attribute );
			}
			while( custom.moveToNext() );
		}

		result.close();
		custom.close();
		return issue;
	}

	/**
	 * Returns column 0 (issueId) of every issues row in query order, or an empty list when the
	 * table is empty.
	 */
	public final ArrayList getIssueIds()
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor result = null;
		database.beginTransaction();
		try
		{
			result = database.query( "issues", null, null, null, null, null, null );
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}

		if( result != null &&
				result.moveToFirst() )
		{
			do
			{
				list.add( result.getInt( 0 ) );
			}
			while( result.moveToNext() );
		}

		result.close();
		return list;
	}

	/**
	 * Upsert by issueId: the update runs first and the insert only when no row matched. The
	 * secretKey column receives iat, the same pairing getIssue reads back.
	 */
	public final void saveIssue( final Issue issue )
	{
		ContentValues values = new ContentValues();
		values.put( "issueId", issue.getId() );
		values.put( "productId", issue.getProductId() );
		values.put( "name", issue.getName() );
		values.put( "purchaseDate", issue.getPurchaseDate() );
		values.put( "publishDate", issue.getPublishDate() );
		values.put( "magazineUrl", issue.getMagazineUrl() );
		values.put( "totalSize", issue.getTotalSize() );
		values.put( "issueState", issue.getIssueState() );
		values.put( "secretKey", issue.getIat() );
		values.put( "parentId", issue.getParentId() );
		values.put( "isParent", ( issue.isParent() ? 1 : 0 ) );
		String[] p = { Integer.toString( issue.getId() ) };
		database.beginTransaction();

		try
		{
			int result = database.update( "issues", values, "issueId=?", p );
			if( result == 0 )
			{
				long newId = database.insert( "issues", null, values );
				if( newId == -1 )
					Log.debug( "Database", "Error inserting issue: " + issue.getId() );
			}
			else if( result == -1 )
			{
				Log.debug( "Database", "Error updating issue: " + issue.getId() );
			}

			// Each attribute is upserted by (issueId, name). Stored attributes whose names are
			// absent from issue.getCustom() remain in the table.
			for( CustomAttributes attribute : issue.getCustom() )
			{
				values = new ContentValues();
				values.put( "issueId", issue.getId() );
				values.put( "name", attribute.getName() );
				values.put( "value", attribute.getValue() );
				p = new String[] { Integer.toString( issue.getId() ), attribute.getName() };

				result = database.update( "issue_custom_data", values, "issueId=? AND name=?", p );

				if( result == 0 )
				{
					long newId = database.insertWithOnConflict( "issue_custom_data", null, values, SQLiteDatabase.CONFLICT_REPLACE );
					if( newId == -1 )
						Log.debug( "Database", "Error inserting issue custom data: " + issue.getId() );
				}
				else if( result == -1 )
				{
					Log.debug( "Database", "Error updating issue custom data: " + issue.getId() );
				}
			}
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Only magazineUrl changes; if no issues row has this id, nothing is written.
	 */
	public final void updateMagazineUrl( final String magazineUrl, final int issueId )
	{
		ContentValues values = new ContentValues();
		values.put( "magazineUrl", magazineUrl );
		String[] p = { Integer.toString( issueId ) };
		database.beginTransaction();
		try
		{
			database.update( "issues", values, "issueId=?", p );
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Each list occurrence lowers the count by one from the value just written, so [5, 5] with a
	 * stored count of 2 goes 2 to 1 to 0, and the final delete then removes every row with a count
	 * of 0 or less. An id with no row reads 0, and its update matches nothing, so no row is
	 * created.
	 */
	public final void decrementDownloads( final List issueIds )
	{
		database.beginTransaction();
		try
		{
			for( Object object : issueIds )
			{
				int count;
				// Each element must be an Integer. A ClassCastException skips
				// setTransactionSuccessful, so endTransaction rolls back every decrement in this
				// call.
				int issueId = ( (Integer) object ).intValue();

				count = getDownloadCount( issueId );

				ContentValues values = new ContentValues();
				values.put( "issueId", Integer.toString( issueId ) );
				values.put( "issueCount", count - 1 );
				String[] p = { Integer.toString( issueId ) };
				database.update( "issue_download", values, "issueId=?", p );
			}

			String[] p = { "0" };
			database.delete( "issue_download", "issueCount<=?", p );
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Removes the custom data and then the issue row in one transaction. It returns the number of
	 * issue rows deleted (0 or 1, since issueId is the primary key) and clears the in-db flag only
	 * when that number is non-zero. The issue_download row is left as it is.
	 */
	public final int deleteIssue( final Issue issue )
	{
		int result = 0;
		database.beginTransaction();
		try
		{
			database.delete( "issue_custom_data", "issueId=" + issue.getId(), null );
			result = database.delete( "issues", "issueId=" + issue.getId(), null );
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}

		if( result != 0 )
			issue.setInDb( false );

		return result;
	}

	/**
	 * Each row adds its id once per count, so rows (12, 3) and (7, 1) give [12, 12, 12, 7]. A
	 * count of 0 or less adds nothing.
	 */
	public final ArrayList getDownloadQueue()
	{
		ArrayList<Integer> downloads = new ArrayList<Integer>();
		String[] columns = { "issueId", "issueCount" };
		Cursor result = null;
		database.beginTransaction();

		try
		{
			result = database.query( "issue_download", columns, null, null, null, null, null );
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}

		if( result != null )
		{
			if( result.moveToFirst() )
			{
				do
				{
					int id = result.getInt( result.getColumnIndex( columns[0] ) );
					int count = result.getInt( result.getColumnIndex( columns[1] ) );
					for( int i = 0; i < count; i++ )
					{
						downloads.add( id );
					}
				}
				while( result.moveToNext() );
			}
			result.close();
		}
		return downloads;
	}

	/**
	 * The count is read before this transaction begins. With no row, the count reads 0, the update
	 * matches nothing, and a row with count 1 is inserted. An existing count of 1 is updated to 2.
	 */
	public final void incrementDownload( final int issueId )
	{
		int count = getDownloadCount( issueId );

		ContentValues values = new ContentValues();
		values.put( "issueId", issueId );
		values.put( "issueCount", count + 1 );
		String[] p = { Integer.toString( issueId ) };
		database.beginTransaction();
		try
		{
			int result = database.update( "issue_download", values, "issueId=?", p );
			if( result == 0 )
			{
				values = new ContentValues();
				values.put( "issueId", issueId );
				values.put( "issueCount", 1 );
				database.insert( "issue_download", null, values );
			}
			else if( result == -1 )
			{
				Log.debug( "Database", "Error putting issue download in database" );
			}
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	public final boolean isCreated()
	{
		return created;
	}

	/**
	 * Creates the schema at version 7 directly, with the same layout that onUpgrade ends with.
	 */
	@Override
	public final void onCreate( final SQLiteDatabase db )
	{
		String statement;
		statement = "CREATE TABLE issue_custom_data (issueId VARCHAR, name VARCHAR, value BLOB, PRIMARY KEY (issueId, name));";
		db.execSQL( statement );

		statement = "CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, issueState VARCHAR, totalSize INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));";
		db.execSQL( statement );

		statement = "CREATE TABLE issue_download (issueId INTEGER, issueCount INTEGER, PRIMARY KEY (issueId))";
		db.execSQL( statement );

		created = true;
	}

	/**
	 * Each step runs only when runningVersion equals its starting version and newVersion reaches
	 * its end, and then advances runningVersion. A version 3 file therefore runs 3 to 4, 4 to 5, 5
	 * to 6 and 6 to 7 in that order, each step in its own transaction.
	 */
	@Override
	public final void onUpgrade( final SQLiteDatabase db, final int oldVersion, final int newVersion )
	{
		int runningVersion = oldVersion;
		Log.debug( "Database", "onUpgrade()#oldVersion = " + oldVersion + "; newVersion = " + newVersion );

		if( runningVersion == 1 &&
				newVersion >= 2 )
		{
			Log.debug( "Database", "Upgrading database from version 1 to 2" );
			db.beginTransaction();
			try
			{
				// Rebuilds both tables through temporary copies to add primary keys. SELECT *
				// depends on the backup and live tables having the same column count and order.
				db.execSQL( "CREATE TEMPORARY TABLE issue_custom_data_backup (issueId VARCHAR, name VARCHAR, value BLOB);" );
				db.execSQL( "INSERT INTO issue_custom_data_backup SELECT * FROM issue_custom_data;" );
				db.execSQL( "DROP TABLE issue_custom_data" );
				db.execSQL( "CREATE TABLE issue_custom_data (issueId VARCHAR, name VARCHAR, value BLOB, PRIMARY KEY (issueId, name));" );
				db.execSQL( "INSERT INTO issue_custom_data SELECT * FROM issue_custom_data_backup;" );
				db.execSQL( "DROP TABLE issue_custom_data_backup;" );

				db.execSQL( "CREATE TEMPORARY TABLE issues_backup (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, description BLOB, thumb VARCHAR, magazineUrl VARCHAR, downloaded INTEGER, dlPercentage INTEGER, parentId VARCHAR, isParent INTEGER);" );
				db.execSQL( "INSERT INTO issues_backup SELECT * FROM issues;" );
				db.execSQL( "DROP TABLE issues;" );
				db.execSQL( "CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, description BLOB, thumb VARCHAR, magazineUrl VARCHAR, downloaded INTEGER, dlPercentage INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));" );
				db.execSQL( "INSERT INTO issues SELECT * FROM issues_backup;" );
				db.execSQL( "DROP TABLE issues_backup;" );
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			runningVersion = 2;
		}

		if( runningVersion == 2 &&
				newVersion >= 3 )
		{
			Log.debug( "Database", "Upgrading database from version 2 to 3" );
			db.beginTransaction();
			try
			{
				// Drops the description column by renaming the table, recreating it and copying
				// the other columns.
				db.execSQL( "ALTER TABLE issues RENAME TO issues_backup;" );
				db.execSQL( "CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, downloaded INTEGER, dlPercentage INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));" );
				db.execSQL( "INSERT INTO issues SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, downloaded, dlPercentage, parentId, isParent FROM issues_backup;" );
				db.execSQL( "DROP TABLE issues_backup;" );
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			runningVersion = 3;
		}

		if( runningVersion == 3 &&
				newVersion >= 4 )
		{
			Log.debug( "Database", "Upgrading database from version 3 to 4" );
			db.beginTransaction();
			try
			{
				db.execSQL( "ALTER TABLE issues RENAME TO issues_backup;" );
				db.execSQL( "CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, issueState VARCHAR, dlPercentage INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));" );
				db.execSQL( "INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, dlPercentage, parentId, isParent) SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, dlPercentage, parentId, isParent FROM issues_backup;" );
				// Maps the old downloaded codes to states: 0 becomes downloading, 1 installing and
				// 2 installed. Any other value leaves issueState null.
				db.execSQL( "UPDATE issues SET issueState='downloading' WHERE EXISTS (SELECT issues_backup.issueId FROM issues_backup WHERE downloaded=0 AND issues_backup.issueId=issues.issueId);" );
				db.execSQL( "UPDATE issues SET issueState='installing' WHERE EXISTS (SELECT issues_backup.issueId FROM issues_backup WHERE downloaded=1 AND issues_backup.issueId=issues.issueId);" );
				db.execSQL( "UPDATE issues SET issueState='installed' WHERE EXISTS (SELECT issues_backup.issueId FROM issues_backup WHERE downloaded=2 AND issues_backup.issueId=issues.issueId);" );
				db.execSQL( "DROP TABLE issues_backup;" );
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			runningVersion = 4;
		}

		if( runningVersion == 4 &&
				newVersion >= 5 )
		{
			Log.debug( "Database", "Upgrading database from version 4 to 5" );
			db.beginTransaction();
			try
			{
				db.execSQL( "ALTER TABLE issues RENAME TO issues_backup;" );
				// Replaces the INTEGER dlPercentage column with a REAL progress column and copies
				// the values across.
				db.execSQL( "CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, issueState VARCHAR, progress REAL, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));" );
				db.execSQL( "INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, issueState, progress, parentId, isParent) SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, issueState, dlPercentage, parentId, isParent FROM issues_backup;" );
				db.execSQL( "DROP TABLE issues_backup;" );
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			runningVersion = 5;
		}

		if( runningVersion == 5 &&
				newVersion >= 6 )
		{
			Log.debug( "Database", "Upgrading database from version 5 to 6" );
			db.beginTransaction();
			try
			{
				// Adds the download counter table, which starts empty.
				db.execSQL( "CREATE TABLE issue_download (issueId INTEGER, issueCount INTEGER, PRIMARY KEY (issueId))" );
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			runningVersion = 6;
		}

		if( runningVersion == 6 &&
				newVersion >= 7 )
		{
			Log.debug( "Database", "Upgrading database from version 6 to 7" );
			db.beginTransaction();
			try
			{
				db.execSQL( "ALTER TABLE issues RENAME TO issues_backup;" );
				db.execSQL( "CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, issueState VARCHAR, totalSize INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));" );
				// Replaces progress with totalSize, set to 0 on every existing row.
				db.execSQL( "INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, issueState, totalSize, parentId, isParent) SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, issueState, 0, parentId, isParent FROM issues_backup;" );
				db.execSQL( "DROP TABLE issues_backup;" );
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		// Set after any upgrade as well, so isCreated also reports true for an upgraded file.
		created = true;
	}
}
