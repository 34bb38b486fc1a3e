package com.zalveria;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SALog {
	
	// Defines the number of parts in the line when splitting with ","
	// This is used to determine if the line is valid or corrupted.
	private static final int LOG_LINE_PARTS_NUM = 4;
	
	// Defines the number of days in which logs are saved.
	private static int LOG_DAYS_COUNT = 7;
	
	// Defines the maximum length of log to send in a mail message
	private static int MAX_LOG_MESSAGE_LENGTH = 100000;
	
	// Log type definitions
	private static final int LOG_TYPE_WARNING = 0;
	private static final int LOG_TYPE_ERROR = 1;
	
	// Format of the time stamp at the start of every log line
	private static final String TIME_FORMAT = "dd-MM-yy HH:mm:ss.S";
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	// A log tag used for printing error messages to Android's log.
	private static final String TAG = "SALog";
	
	// The singleton instance
	private static SALog mInstance = null;
	
	// Target address, log file name and mail definitions
	private static String TARGET_EMAIL = null;
	private static String LOG_FILE_NAME = "SALog.txt";
	private static String LOG_FILE_NAME_TO_SEND = "log.txt";
	private static String MESSAGE_SUBJECT = "ZalveRia Android log report";
	private static String CHOOSER_TITLE = "Select an application to send the log";
	
	// An object to write log to if can't access file.
	private StringBuilder mInternalLog = null;
	
	/**
	* Private constructor.
	*/
	private SALog(){}
	
	/**
	 * Needed for singleton design pattren
	 * @return Returns an instance of this class
	 */
	private static SALog GetInstance(){
		if (mInstance == null ){
			mInstance = new SALog();
		}
		
		return mInstance;
	}
	
	/** 
	 * Adds a warning message to the log.
	 * @param className the name of the class that raised the warning message.
	 * @param errorMsg the warning message.
	 */
	public static void w(String className, String errorMsg) {
		
		SALog logger = GetInstance();
		logger.log(LOG_TYPE_WARNING, className, errorMsg);
		
	}
	
	/** 
	 * Adds an error message to the log.
	 * @param className the name of the class that raised the error message.
	 * @param errorMsg the error message.
	 */
	public static void e(String className, String errorMsg) {
		
		SALog logger = GetInstance();
		logger.log(LOG_TYPE_ERROR, className, errorMsg);
		
	}
	
	/** 
	 * Collects the log file(s), adds application and OS version information and offers to send it as an E-Mail.
	 * NOTE: requires context from the running Activity
	 * @param activity - context from the running Activity
	 */
	public static void submitLog(Context activity){
		
		SALog logger = GetInstance();
		logger.collectLog(activity);
		
	}
	
	/**
	 * This allows the developer to determine the name of the file on the SD card in which log information is stored.
	 * @param logFileName The name of the file you want to use for log information.
	 */
	public static void setLogFileName(String logFileName) {
		
		if (logFileName != null) {
			LOG_FILE_NAME = logFileName;
		}
		
	}
	
	/**
	 * Allows setting the subject of the Email that will be sent when a log report is initiated
	 * @param messageSubject The subject to use in the Email message
	 */
	public static void setMessageSubject(String messageSubject) {
		
		if (messageSubject != null) {
			MESSAGE_SUBJECT = messageSubject;
		}
		
	}
	
	/**
	 * Allows setting the title of the E-Mail application chooser title. 
	 * @param chooserTitle The title to use in the application chooser when clicking on "Send Log" 
	 */
	public static void setChooserTitle(String chooserTitle) {
		
		if (chooserTitle != null) {
			CHOOSER_TITLE = chooserTitle;
		}
		
	}
	 
	/**
	 * Defines the maximum number of days logs are collected.
	 * @param logDaysCount Maximum number of days logs are collected - days back from today.
	 */
	public static void setLogDaysCount(int logDaysCount) {
		
		if (logDaysCount >= 1) {
			LOG_DAYS_COUNT = logDaysCount;
		}
		
	}
	
	/**
	 * Sets the maximum length of the log embedded in the mail body when no log file could be attached.
	 * Only values bigger than 1024 are accepted.
	 * @param maxMessageLength the maximum lenght of log message body
	 */
	public static void setMaxMessageLength(int maxMessageLength) {
		
		if (maxMessageLength > 1024) {
			MAX_LOG_MESSAGE_LENGTH = maxMessageLength;
		}
		
	}
	
	/**
	 * Define the E-Mail address to send the logs to
	 * @param email The E-Mail address 
	 */
	public static void setTargetEmail(String email) {
		
		TARGET_EMAIL = email;
		
	}
	
	/**
	 * An internal method for reading the saved log file
	 * @param contents
	 */
	private void readLogFile(StringBuilder contents) {
		
		File opLogFile = null;
		if ((opLogFile = getLogFile(LOG_FILE_NAME)) == null) {
			
			if (mInternalLog != null) {
				contents.append(mInternalLog.toString());
			}
			else {
				
				Log.e(TAG, "Internal log not initialized and log file is not available.");
				contents.append("Internal log not initialized and log file is not available.\n");
				
			}
			
			return;
			
		}
		
		try {
			BufferedReader buf = new BufferedReader(new FileReader(opLogFile));
			int offset = contents.length();
			String line;
			
			// Lines are inserted at the same offset, so the newest entries come first
			while ((line = buf.readLine()) != null) {
				contents.insert(offset, line + "\r\n");
			}
			
			buf.close();
		}
		catch(IOException e) {	
			Log.e(TAG, "Failed to read SA log file - "+e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Writes contents to file
	 * @param strBldr - string builder containing the log data
	 * @return The file if succeeded to prepare the file and log. null otherwise
	 */
	private File writeLogFile(StringBuilder strBldr) {
		
		try {
				
				boolean createLog = true;
				File opLogFile = null;
				
				if ((opLogFile = getLogFile(LOG_FILE_NAME_TO_SEND)) != null) {
					
					if (opLogFile.exists()) {
						
						if (opLogFile.delete()) {
							
							if (!opLogFile.createNewFile()) {
								createLog = false;
							}
							
						}
						else {
							createLog = false;
						}
						
					}
					else {
						
						if (!opLogFile.createNewFile()) {
							createLog = false;
						}
						
					}
					
					if (createLog) {
						BufferedWriter buf = new BufferedWriter(new FileWriter(opLogFile));
						buf.append(strBldr);
						buf.flush();
						buf.close();	
					}
					
				}
				
				return createLog ? opLogFile : null;
				
		}
		catch(IOException e) {
			
			return null;
			
		}
		
	}
	
	/**
	 * An internal method that retrieves the current version of the application
	 * @param context The application context
	 * @return A String representation of the version
	 */
	private String getVersionNumber(Context context){
		
		String version = "?";
		
		try {
			PackageInfo packagInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packagInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
		
	}
	
	/**
	 * Gets the kernel version:
	 * <version string>\n
	 * (<config used>@<host where kernel was built>) <gcc version used>\n 
	 * <build version> <kernel timestamp>\r <compile timestamp> 
	 * @return the formatted kernel version, or "Unavailable"
	 */
	private String getFormattedKernelVersion(){
		
        String procVersionStr;
        String returnStr = null;
        
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                procVersionStr = reader.readLine();
            } 
            finally {
                reader.close();
            }
 
            // Regex to match the nature of the version string
            final String PROC_VERSION_REGEX =
                "\\w+\\s+" + /* ignore: Linux */
                "\\w+\\s+" + /* ignore: version */
                "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (user@host.constant) */
                "\\([^)]+\\)\\s+" + /* ignore: (gcc ..) */
                "([^\\s]+)\\s+" + /* group 3: #26 */
                "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                "(.+)"; /* group 4: date */
           
            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);
 
            if (!m.matches()) {
                Log.e(TAG, "Regex did not match on /proc/version: " + procVersionStr);
                returnStr = "Unavailable";
            }
            else if (m.groupCount() < 4) {
                Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
                        + " groups");
                returnStr = "Unavailable";
            }
            else {
                returnStr = new StringBuilder(m.group(1)).append("\r\n").append(m.group(2))
                        .append(" ").append(m.group(3)).append("\r\n").append(m.group(4)).toString();
            }
        } 
        catch (IOException e) {
            Log.e(TAG, "IO Exception when getting kernel version for Device Info screen",
                    e);
 
            returnStr = "Unavailable";
        }
        
        return returnStr;
		
	}
	
	/**
	 * Adds a log message to the log file, in a format of:<br>
	 * "dd-MM-yy HH:mm:ss.S", E, "className", "errorMsg"
	 * @param logType Whether this is an error log or a regular log
	 * @param className Name of the class from which the log call was invoked
	 * @param errorMsg The message to add to the log
	 */
	private void log(int logType, String className, String errorMsg) {
		
		char typeLetter;
		
		switch(logType) {
			case LOG_TYPE_ERROR:
				typeLetter = 'E';
				break;
			case LOG_TYPE_WARNING:
				typeLetter = 'W';
				break;
			default:
				typeLetter = 'V';
		}
	
		StringBuffer sb=new StringBuffer();
		sb.append(getCurrentTime()).append(", ");
		sb.append(typeLetter).append(", \"");
		sb.append(className).append("\", \"");
		sb.append(errorMsg).append('\"');
	
		insertLogLine(sb.toString());
	}

	/**
	 * An internal method for adding a line to the log
	 * @param logLine a String object of the information to be added to the log
	 */
	private void insertLogLine(String logLine) {
	
		File logFile = null;
		if ((logFile = getLogFile(LOG_FILE_NAME)) == null) {
			
			if (mInternalLog == null) {
				mInternalLog = new StringBuilder();
			}
			
			mInternalLog.insert(0, logLine + "\r\n");
			
			return;
		}
		
		try {
			long lastModified = logFile.lastModified();
			long now = Calendar.getInstance().getTimeInMillis();
			boolean updateLastModProp = false;
			
			if (daysBetween(lastModified, now) > LOG_DAYS_COUNT) {
				
				cleanOlderLogs(logFile);
				updateLastModProp = true;
				
			}
			
			// Open for writing in append mode
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(logLine);
			buf.append("\r\n");
			buf.flush();
			buf.close();
			
			if (updateLastModProp) {
				
				Calendar tmp = Calendar.getInstance();
				tmp.setTimeInMillis(now);
				tmp.add(Calendar.DATE, -LOG_DAYS_COUNT); // Make sure that the amount of time specified by LOG_DAYS_COUNT passes before deleting logs again
				logFile.setLastModified(tmp.getTimeInMillis());
				
			}
			else {
				// The append moved the modification time, which marks the oldest line instead
				logFile.setLastModified(lastModified);
			}
			
		}
		 catch(IOException e) {	
				
				Log.e(TAG, "Failed to write to SA log file - "+e.getLocalizedMessage());
				
		}
			
	}
	
	/**
	 * An internal method for setting the destination log file. Checks for the mounted SD card and creates -
	 * if needed - the log file
	 * @param logFileName the name of the file you want to use as log
	 * @return The log file if succeeded to prepare the file and log. null otherwise
	 */
	private File getLogFile(String logFileName) {
		
		File logFile = null;
		
		// Make sure that SD card is available
		if (hasSDcard()) {
			
			logFile = new File(Environment.getExternalStorageDirectory(), "ZalveRia/"+logFileName);
			
			// Create log file if, doesn't exist
			if (logFile != null && !logFile.exists()) {
				
				try {
					
					// Create the log cat folder on the sd card
					File logCatFolder = logFile.getParentFile();
					
					boolean success = true;
					
					if (!logCatFolder.exists()) {
							
						success = logCatFolder.mkdirs();
							
					}
					
					if (!success || !logFile.createNewFile()) {
						logFile = null;
						Log.e(TAG, "Could not create SA log file.");
					}
					
				}
				catch(IOException e){
					
					logFile = null;
					Log.e(TAG, "Failed to create SA log file - "+e.getLocalizedMessage());
					
				}
				
			}	
			
		}
		else {
			Log.w(TAG, "SD card is not avilable. could not open\\create SA log file");
		}	
		
		return logFile;
	}
	
	/**
	 * Clean older logs from the log file
	 * @param file A File object representing the log file
	 */
	private void cleanOlderLogs(File file) throws IOException {
		
		BufferedReader buf = new BufferedReader(new FileReader(file));
		String line = null;
		StringBuilder total = new StringBuilder();
		boolean firstLine = true;
		boolean delete = false;
		
		total.ensureCapacity(4096);
		
		while((line=buf.readLine())!=null){
			
			// Validate line
			if(line==null||line.length()==0) {
				continue;
			}
			
			boolean logLineValid = verifyDate(line);
			
			// If the first line in the file is already valid don't read the whole file
			if (firstLine && logLineValid) {
				
				buf.close();
				break;
				
			}
			
			firstLine = false;
			
			if (logLineValid) {
				total.append(line);
				total.append("\r\n");
			}
			
		}
		
		buf.close();
		
		// Rewritten unless the first line was already valid, even when no line is kept
		if (!firstLine) {
			
			if (delete = file.delete()) {
			  
				if (file.createNewFile()) {
					
					BufferedWriter bufWriter = new BufferedWriter(new FileWriter(file));
					bufWriter.write(total.toString());
					bufWriter.flush();
					bufWriter.close();
					
				}
				else {
					throw new IOException("Clear old logs. Failed to Create new SA log file after deletetion of old logs");
				}
					
			}
			
		}
		
	}
	
	/**
	 * An Internal method to verify that the log line has a valid creation date
	 * @param line
	 * @return 
	 */
	private boolean verifyDate(String line) {
		
		boolean retVal = true;
		// Holds the time before which dates should be discarded
		Calendar lowerLimit = Calendar.getInstance();
		lowerLimit.add(Calendar.DATE, -LOG_DAYS_COUNT);
		lowerLimit.set(Calendar.HOUR_OF_DAY, 0);
		lowerLimit.set(Calendar.MINUTE, 1);
		
		// Determine the date for the current line
		String[] splitLine = TextUtils.split(line, ",");
		
		if (splitLine.length >= LOG_LINE_PARTS_NUM && splitLine[0] != null && splitLine[0].length() != 0) {
			
			try {
				Calendar logDate = convertTimeStr(splitLine[0]);
				
				if (logDate.before(lowerLimit)) {
					retVal = false;
				}
				
			} 
			catch (ParseException e) {
				retVal = false;
				Log.w(TAG, "Failed to format time - "+e.getLocalizedMessage());
			}
			
		}
		else {
			retVal = false;
		}
		
		return retVal;
		
	}
	
	/**
	 * An Internal method to calculate the number of days between two date parts
	 * @param startDate the first date in millis
	 * @param endDate  the last date in millis
	 * @return the number of days
	 */
	private long daysBetween(long startDate, long endDate) {
		
		Calendar startDateCal = Calendar.getInstance();
		startDateCal.setTimeInMillis(startDate);
		startDateCal.set(Calendar.HOUR_OF_DAY, 0);
		startDateCal.set(Calendar.MINUTE, 0);
		startDateCal.set(Calendar.SECOND, 0);
		startDateCal.set(Calendar.MILLISECOND, 0);
		
		Calendar endDateCal = Calendar.getInstance();
		endDateCal.setTimeInMillis(endDate);
		endDateCal.set(Calendar.HOUR_OF_DAY, 0);
		endDateCal.set(Calendar.MINUTE, 0);
		endDateCal.set(Calendar.SECOND, 0);
		endDateCal.set(Calendar.MILLISECOND, 0);
		
		long daysBetween = 0;
		
		while (startDateCal.before(endDateCal)) {
			
			startDateCal.add(Calendar.DATE, 1);
			daysBetween++;
			
		}
		
		return daysBetween;
	}
	
	/**
	 * An internal method to get the current formatted time
	 * @return A string representation of the formatted date
	 */
	private String getCurrentTime() {
		
		Date CurDate = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormater = new SimpleDateFormat(TIME_FORMAT);			
		return dateFormater.format(CurDate);
		
	}
	
	/**
	 * An internal method to Create a date object out of the a formatted time string
	 * @param timeStr A formatted time representation
	 * @return A date field in a calendar object 
	 */
	private Calendar convertTimeStr(String timeStr) throws ParseException {
		
		SimpleDateFormat dateFormater = new SimpleDateFormat(TIME_FORMAT);
		
		Date date = dateFormater.parse(timeStr);
		
		Calendar retVal = Calendar.getInstance();
		retVal.setTime(date);
		
		return retVal;
		
	}
	
	/**
	 * Checks if the SD card is plugged in
	 * @return true if is mounted, false otherwise
	 */
	private boolean hasSDcard() {
		
		boolean retVal=false;
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			retVal = true;
		}
		
		return retVal;
		
	}
	
	/**
	 * Collects the log file(s), adds application and OS version information and offers to send it as an E-Mail.
	 * NOTE: requires context from the running Activity
	 */
	void collectLog(Context activity) {
		
		ArrayList<String> commandLine = new ArrayList<String>();
		commandLine.add("-v");
		commandLine.add("time");
		commandLine.add("*:E");
		
		// Start collecting application log
		CollectLogTask logCat = new CollectLogTask(activity);
		logCat.execute(commandLine);
		
	}
	
	/**
	 * This method allows resetting the log file by physically deleting the log file from the SD card.
	 */
	public static void deleteLog() {
		
		SALog logger = GetInstance();
		File opLogFile = null;

		// Try to open file
		if ((opLogFile = logger.getLogFile(SALog.LOG_FILE_NAME)) != null) {
			opLogFile.delete();
		}
			
	}
	
	/**
	 * Collects Logcat data, combines with related information and starts a mail activity for sending the output
	 */
	private class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {
		
		private Context mContext = null;
		
		/**
		 * Initialize the mContext variable
		 * @param context the calling activity context
		 */
		public CollectLogTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected StringBuilder doInBackground(ArrayList<String>... params) {
			
			StringBuilder log = new StringBuilder();
			
			try {
				
				ArrayList<String> commandLine = new ArrayList<String>();
				commandLine.add("logcat");
				commandLine.add("-d");
				
				ArrayList<String> arguments = ((params != null && params.length>0) ? params[0] : null);
				
				if (null != arguments) {
					
					commandLine.addAll(arguments);
					
				}
				 
				Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
				BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(process.getInputStream()));

				String line;
				
				while ((line = bufferedReader.readLine()) != null) {
					
					log.append(line);
					log.append("\r" + LINE_SEPARATOR);
					
				}
				
				bufferedReader.close();
				process.destroy();
				
			}
			catch (IOException e) {
				Log.e(SALog.TAG, "CollectLogTask.doInBackground failed", e);
			}
			
			return log;
		}
		
		@Override
		protected void onPostExecute(StringBuilder logcat) {
			
			StringBuilder strBldr = new StringBuilder();
			
			strBldr.ensureCapacity(4096);
			
			strBldr.append("Kernel version ").append(mInstance.getFormattedKernelVersion()).append("\r\n");
			
			// Print device model information - managed by the OS
			strBldr.append("Build.BOARD="+Build.BOARD).append("\r\n");
			strBldr.append("Build.BOOTLOADER="+Build.BOOTLOADER).append("\r\n");
			strBldr.append("Build.BRAND="+Build.BRAND).append("\r\n");
			strBldr.append("Build.CPU_ABI="+Build.CPU_ABI).append("\r\n");
			strBldr.append("Build.CPU_ABI2="+Build.CPU_ABI2).append("\r\n");
			strBldr.append("Build.DEVICE="+Build.DEVICE).append("\r\n");
			strBldr.append("Build.DISPLAY="+Build.DISPLAY).append("\r\n");
			strBldr.append("Build.FINGERPRINT="+Build.FINGERPRINT).append("\r\n");
			strBldr.append("Build.HARDWARE="+Build.HARDWARE).append("\r\n");
			strBldr.append("Build.HOST="+Build.HOST).append("\r\n");
			strBldr.append("Build.ID="+Build.ID).append("\r\n");
			strBldr.append("Build.MANUFACTURER="+Build.MANUFACTURER).append("\r\n");
			strBldr.append("Build.MODEL="+Build.MODEL).append("\r\n");
			strBldr.append("Build.PRODUCT="+Build.PRODUCT).append("\r\n");
			strBldr.append("Build.RADIO="+Build.RADIO).append("\r\n");
			strBldr.append("Build.TAGS="+Build.TAGS).append("\r\n");
			strBldr.append("Build.TIME="+Build.TIME).append("\r\n");
			strBldr.append("Build.TYPE="+Build.TYPE).append("\r\n");
			strBldr.append("Build.USER="+Build.USER).append("\r\n");
			
			strBldr.append("\r\n\r\n\r\n        LOG\r\n------------------------\r\n\r\n");
			
			// First read the internal log file
			readLogFile(strBldr);
			
			if (strBldr != null) {
				
				strBldr.append("\r\n\r\n\r\n        END LOG\r\n--------------------\r\n\r\n");
				
				if (logcat != null) {
				
					strBldr.append("\r\n\r\n\r\n        LogCat\r\n------------------------\r\n\r\n");
					strBldr.append(logcat);
					strBldr.append("\r\n\r\n\r\n        END LogCat\r\n--------------------\r\n\r\n");
					
				}
				
				File logFile = writeLogFile(strBldr);
				
				if (logFile == null) {
					
					strBldr.insert(0, "Could not create lof file. Embedding log to body.");
					
					int keepOffset = Math.max(strBldr.length() - MAX_LOG_MESSAGE_LENGTH, 0);
					
					if (keepOffset > 0) {
						
						// The notice, the device information and the newest lines come first
						strBldr.setLength(MAX_LOG_MESSAGE_LENGTH);
						
					}
					
				}
				
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, MESSAGE_SUBJECT);
				intent.setType("text/plain");
				
				SAPreferences sp = SAPreferences.getInstance(mContext);
				
				StringBuffer userData = new StringBuffer();
				userData.append("User Name: "+sp.getUserName()).append("\r\n");
				userData.append("Server URL: "+sp.getServerUrl()).append("\r\n");
				userData.append("C2DM ID: "+(sp.getRegistrationId() == null ? "None" : sp.getRegistrationId())).append("\r\n");
				userData.append("Application Version ").append(mInstance.getVersionNumber(mContext)).append("\r\n");
				userData.append("Server Version: "+sp.getServerVersion()).append("\r\n");
				userData.append("Device: "+(sp.getIsTablet() ? "Tablet" : "Mobile")).append("\r\n").append("\r\n");
				
				// If no file was created, embed the log in the mail body
				if (logFile == null) {
					
					intent.putExtra(android.content.Intent.EXTRA_TEXT, userData.toString()+strBldr.toString());
					
				}
				else {
					
					// Put the user data in the body and attach the log file
					intent.putExtra(android.content.Intent.EXTRA_TEXT, userData.toString());
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+logFile.getPath()));
					
				}
				
				if (TARGET_EMAIL != null) {
					String[] temp = {TARGET_EMAIL};
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, temp);
				}
				
				mContext.startActivity(Intent.createChooser(intent, CHOOSER_TITLE));	
				
			}
			
		}
	}
	
	
}
