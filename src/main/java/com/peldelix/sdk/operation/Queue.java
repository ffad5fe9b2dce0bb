/*
 * Persists queueable operations in a private SQLite database with one table of (operation type,
 * data) rows, and replays them later. getInstance(Context), called from OperationHandler's
 * constructor, creates the database on first run. If the stored schema version is below
 * DATABASE_VERSION, it deletes the file and recreates it. queue inserts a row and query reads the
 * data for one type. flush re-sends the stored Save and UploadAvatar operations through
 * OperationHandler on a background thread, then deletes every row.
 */
package com.peldelix.sdk.operation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldelix.sdk.operations.Save;
import com.peldelix.sdk.operations.UploadAvatar;
import com.peldelix.sdk.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class Queue
{
   private static Queue singleton;
   /**
    * Raising this number makes every existing database with a lower version be deleted and rebuilt
    * at the next start, losing any queued operations.
    */
   private static final int DATABASE_VERSION = 14;
   private static final String DATABASE_NAME = "PeldelixQueue";
   private SQLiteDatabase sqliteDatabase;

   public static Queue getInstance (Context context)
   {
      if (singleton == null)
      {
         singleton = new Queue(context);
      }
      return singleton;
   }

   public static Queue getInstance ()
   {
      return singleton;
   }

   private Queue (Context context)
   {
      Log.i("Peldelix Queue", "Initializing queue");
      File databaseFile = context.getDatabasePath(DATABASE_NAME);
      // Force creation of the directory.
      databaseFile.getParentFile().mkdirs();
      // An existing file is opened read-write and its stored version compared with
      // DATABASE_VERSION. A version equal or higher is used as it is.
      if (!databaseFile.exists())
      {
         createDatabase(databaseFile);
      }
      else
      {
         sqliteDatabase = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
         int oldVersion = sqliteDatabase.getVersion();
         if (oldVersion < DATABASE_VERSION)
         {
            updateDatabase(databaseFile, oldVersion, DATABASE_VERSION);
         }
      }
   }

   private void createDatabase (File databaseFile)
   {
      Log.i("Peldelix Queue", "Creating \"" + DATABASE_NAME + "\" database, version " + DATABASE_VERSION + ".");
      // CREATE_IF_NECESSARY is needed because the file does not exist yet, or was just deleted by
      // updateDatabase.
      sqliteDatabase = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
      sqliteDatabase.execSQL("CREATE TABLE `queue` ( `operation` INTEGER, `data` TEXT )");
      sqliteDatabase.setVersion(DATABASE_VERSION);
   }

   private void updateDatabase (File databaseFile, int oldVersion, int newVersion)
   {
      Log.i("Peldelix Queue", "Updating \"" + DATABASE_NAME + "\" database, oldVersion: " + oldVersion + ", newVersion: " + newVersion + ".");
      // The open handle is closed before the file is deleted; createDatabase then reassigns
      // sqliteDatabase to a new file.
      sqliteDatabase.close();
      databaseFile.delete();
      createDatabase(databaseFile);
   }

   public synchronized void queue (QueueableOperation operation)
   {
      try
      {
         String sql = "INSERT INTO `queue` (`operation`, `data`) VALUES (?, ?)";
         // Both values are bound as strings; the type is stored as decimal text, so SAVE becomes
         // "4". If serialize throws JSONException, nothing is inserted and the error is only
         // logged.
         String args[] = {Integer.toString(operation.getOperationType()), operation.serialize()};
         // The log text substitutes the argument array for the placeholders, giving "... VALUES
         // ([4, <data>])".
         Log.v("Peldelix Queue", sql.replace("?, ?)", "") + Arrays.toString(args) + ")");
         sqliteDatabase.execSQL(sql, args);
      }
      catch (JSONException e)
      {
         Log.e("Peldelix", e.getMessage(), e);
      }
   }

   /**
    * Rows are filtered by the type constant. The caller receives the Cursor and is responsible for
    * closing it.
    */
   public synchronized Cursor query (int operation)
   {
      String sql = "SELECT `data` FROM `queue` WHERE `operation` = ?";
      String args[] = {Integer.toString(operation)};
      return sqliteDatabase.rawQuery(sql, args);
   }

   public void flush ()
   {
      // This is a handshake: flush returns only once the background thread holds the Queue
      // monitor. A queue or query call made after flush returns therefore waits until replay and
      // delete have finished.
      final AtomicBoolean flushing = new AtomicBoolean();
      Thread flushThread = new Thread()
      {
         @Override
         public void run ()
         {
            // Holding the Queue monitor for the whole replay stops queue and query from running
            // between reading the rows and the final DELETE.
            synchronized (Queue.this)
            {
               synchronized (flushing)
               {
                  flushing.set(true);
                  // The flag is set before notify. If this runs before the caller checks the flag,
                  // the caller skips waiting and the notify is not missed.
                  flushing.notify();
               }

               Cursor cursor = sqliteDatabase.rawQuery("SELECT `operation`, `data` FROM `queue`", null);

               while (cursor.moveToNext())
               {
                  Class operationClass;
                  switch (cursor.getInt(cursor.getColumnIndex("operation")))
                  {
                     case QueueableOperation.SAVE:
                        operationClass = Save.class;
                        break;
                     case QueueableOperation.UPLOAD_AVATAR:
                        operationClass = UploadAvatar.class;
                        break;
                     // Rows of any other type, such as SUBMIT_SCORE, are logged and skipped, but
                     // the DELETE after the loop still removes them.
                     default:
                        Log.e("Peldelix Queue", "Unknown queued operation");
                        continue;
                  }

                  try
                  {
                     // Reflection requires an accessible no-argument constructor on Save and
                     // UploadAvatar. Each restored operation is sent as a new message and runs
                     // when the handler processes it.
                     QueueableOperation operation = (QueueableOperation)operationClass.newInstance();
                     operation.deserialize(cursor.getString(cursor.getColumnIndex("data")));
                     OperationHandler.getInstance().sendOperation(operation);
                  }
                  catch (JSONException e)
                  {
                     // A row that fails to deserialize or instantiate is logged, and the loop
                     // moves on to the next row.
                     Log.e("Peldelix Queue", e.getMessage(), e);
                  }
                  catch (IllegalAccessException e)
                  {
                     Log.e("Peldelix Queue", e.getMessage(), e);
                  }
                  catch (InstantiationException e)
                  {
                     Log.e("Peldelix Queue", e.getMessage(), e);
                  }
               }

               cursor.close();
               // Every row is removed after the loop, whether or not it was re-sent.
               sqliteDatabase.execSQL("DELETE FROM `queue`");
            }
         }
      };

      flushThread.start();

      synchronized (flushing)
      {
         // If the thread has already set the flag, waiting is skipped. Otherwise wait releases the
         // flushing lock until notify, and an interrupt is rethrown as RuntimeException.
         if (!flushing.get())
         {
            try
            {
               flushing.wait();
            }
            catch (InterruptedException e)
            {
               throw new RuntimeException(e);
            }
         }
      }
   }
}
