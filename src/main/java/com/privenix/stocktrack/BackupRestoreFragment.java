package com.privenix.stocktrack;

import android.content.Context;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Preference dialog that overwrites the app database file with stocktrack.db from the app_name
 * folder on external storage, where StorageUtils.backupDB writes it. The app files directory is
 * used when storage is not mounted.
 */
public class BackupRestoreFragment extends DialogPreference {

	/**
	 * Static, so it is shared by all instances and set again by each constructor.
	 */
	private static File m_sd_file;
	private static String m_sd_file_display_name;
	private String m_dialog_msg = "This may erase any existing data";
	Context m_context;

   public BackupRestoreFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.restore);
        m_context = context;
        // getSDPath must run before check_restore_exists, which reads m_sd_file and sets the
        // message shown by onBindDialogView.
        getSDPath();
        check_restore_exists();
        setDialogTitle("Restore from backup");
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    /* Check if restore file exists */
    private boolean check_restore_exists() {
    	// Returns true only when the backup file exists. Each call also rewrites the dialog
    	// message.
    	if (m_sd_file == null) {
            m_dialog_msg = "SD Storage is not available. Please try again later";
            return false;
        } else {
        	File restore_file = new File(m_sd_file, "stocktrack.db");
        	if (restore_file.exists()) {
        		m_dialog_msg = "Restoring from location: " + m_sd_file_display_name + "/stocktrack.db";
        		return true;
        	} else {
        		m_dialog_msg = "Restore File missing. Copy the restore file (stocktrack.db) to : " + m_sd_file_display_name + "/stocktrack.db";
                return false;
        	}
        }
	}
	    
    /* Get SD path. If SDCARD not found get internal path */
    private void getSDPath() {
        if (isExternalStorageWritable()) {
        	m_sd_file = new File(Environment.getExternalStorageDirectory(), m_context.getString(R.string.app_name));
        	// The storage root is replaced by "Storage" for display, so "<root>/stocktrack" is
        	// shown as "Storage/stocktrack".
        	m_sd_file_display_name = m_sd_file.toString().replace(Environment.getExternalStorageDirectory().toString(), "Storage");
            if (!m_sd_file.exists()) {
                m_sd_file.mkdir();
            }
        } else {
            m_sd_file = m_context.getFilesDir();
            m_sd_file_display_name = m_sd_file.toString();
        }
    }
    
    /* Check if SDCARD is mounted */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Restore DB */
	private void restoreDB() {
		File currentDB = m_context.getDatabasePath("stocktrack.db");
                File backupDB = new File(m_sd_file, "stocktrack.db");
            try {
                // The copy runs only when the folder is writable and a current database file
                // exists. When the database file is missing, nothing is shown. Any exception ends
                // the restore with "Restore failed".
                if (m_sd_file.canWrite()) {
                    if (currentDB.exists()) {
                    	try (FileChannel src = new FileInputStream(backupDB).getChannel();
                    			FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    		// FileOutputStream truncates the target first, then the whole backup is
                    		// copied from position 0.
                    		dst.transferFrom(src, 0, src.size());
                    	}
                        Toast.makeText(m_context, "Restored successfully", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(m_context, "Restore failed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(m_context, "Restore failed", Toast.LENGTH_SHORT).show();
            }
    }
	
	@Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        TextView tv = (TextView)view.findViewById(R.id.restore_msg);
        tv.setText(m_dialog_msg);
    }
	
    @Override
    protected void onDialogClosed(boolean positiveResult) {
    	// The backup file is checked again at close time, since it may have changed while the
    	// dialog was open.
    	if (positiveResult) {
            if (check_restore_exists())
                restoreDB();
    	}
    }
}
