package kz.bravevan.agent.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kz.bravevan.agent.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Предпочтения FTP
 *
 * DO NOT EDIT THIS CLASS !!!
 *
 */
public final class FtpPreferences_ extends SharedPreferencesHelper {
	
	private Context context_;
	
	public FtpPreferences_(Context context) {
		super(context.getSharedPreferences("FtpPreferences", Context.MODE_PRIVATE));
		context_ = context;
	}

	public FtpPreferencesEditor_ edit() {
		return new FtpPreferencesEditor_(getSharedPreferences(), context_);
	}
	

	public BooleanPrefField isPassiveMode() {
		return booleanField("isPassiveMode",false);
	}

	public StringPrefField ftpServer() {
		return stringField(context_.getString(R.string.prefs_ftp_server),"example.com");
	}

	public IntPrefField ftpPort() {
		return intField(context_.getString(R.string.prefs_ftp_port),21);
	}

	public StringPrefField user() {
		return stringField(context_.getString(R.string.prefs_ftp_user),"user");
	}

	public StringPrefField password() {
		return stringField(context_.getString(R.string.prefs_ftp_password),"password");
	}

	public StringPrefField path() {
		return stringField(context_.getString(R.string.prefs_ftp_path),"path/to/files");
	}
	
	public static final class FtpPreferencesEditor_ extends EditorHelper<FtpPreferencesEditor_> {
		
		private Context context_;

		FtpPreferencesEditor_(SharedPreferences sharedPreferences, Context context) {
			super(sharedPreferences);
			context_ = context;
		}
		

		public BooleanPrefEditorField<FtpPreferencesEditor_> isPassiveMode() {
			return booleanField("isPassiveMode");
		}

		public StringPrefEditorField<FtpPreferencesEditor_> ftpServer() {
			return stringField(context_.getString(R.string.prefs_ftp_server));
		}

		public IntPrefEditorField<FtpPreferencesEditor_> ftpPort() {
			return intField(context_.getString(R.string.prefs_ftp_port));
		}

		public StringPrefEditorField<FtpPreferencesEditor_> user() {
			return stringField(context_.getString(R.string.prefs_ftp_user));
		}
		
		public StringPrefEditorField<FtpPreferencesEditor_> password() {
			return stringField(context_.getString(R.string.prefs_ftp_password));
		}
		
		public StringPrefEditorField<FtpPreferencesEditor_> path() {
			return stringField(context_.getString(R.string.prefs_ftp_path));
		}
		
	}

}
