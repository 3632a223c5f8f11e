/*
 * Counts steps from accelerometer readings and shows today's, yesterday's and the day before's
 * totals, along with calories, distance and 24 hourly bars. onCreate loads the saved counts from
 * the "ateumax" preferences and rolls them forward by how many days have passed. onResume starts a
 * 100 ms ticker thread and registers for the accelerometer. Each onSensorChanged call reads the
 * stored "today" count, may add one step, and writes the count and the current hour's bar width
 * straight back. The ticker only posts tick to a main-thread handler, so the tick counters and
 * step fields are all touched on the main thread. The wake lock, the ongoing notification from
 * onPause and the ticker are stopped in onDestroy or by the change button, which also opens
 * icalograph.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

/**
 * Implements SensorEventListener itself, so onSensorChanged and onAccuracyChanged below are the
 * callbacks registered in onResume and unregistered in onDestroy and by the change button.
 */
public class calorieaccel extends AppCompatActivity implements SensorEventListener
{

	/**
	 * Localized texts fetched once in onCreate and read later by the toast, dialog, notification
	 * and label code; they are null until onCreate has run.
	 */
	private String goalText, helpMessage, okText, cancelText, caloriesLabel, distanceLabel, stepsInBackText, introText, titleText;
	/**
	 * Absolute, whole-number axis readings of the latest event, used only to build magnitude
	 * inside onSensorChanged.
	 */
	private float absX;
	private float absY;
	private float absZ;
	/**
	 * Mean of the three rounded absolute axes; currentMagnitude is set to the same value on each
	 * event, so tests against either give the same result.
	 */
	private float magnitude;
	/**
	 * Magnitude at the last counted step; a new step needs a different value, so two equal
	 * readings in a row cannot both count.
	 */
	private float lastMagnitude;
	/**
	 * Reference magnitude, replaced by the current reading whenever sampleCount passes 10; it is 0
	 * until the first refresh.
	 */
	private float baseMagnitude;
	private float currentMagnitude;
	/**
	 * Minimum number of 100 ms ticks that must pass between counted steps; 5 until calibration
	 * replaces it with a value derived from the sensor event rate.
	 */
	private float stepInterval = 5;	
	private float distanceKm;
	/**
	 * Per-day step counts and their 0 to 100 progress values, where progress is steps*100/3000
	 * capped at 100.
	 */
	private int todayPercent;
	private int yesterdayPercent;
	private int dayBeforePercent;
	private int todaySteps;
	private int yesterdaySteps;
	private int dayBeforeSteps;
	/**
	 * Hour of day, 0 to 23, refreshed on each sensor event to pick which hourly bar grows.
	 */
	private int hour;
	private int month;
	/**
	 * Date stored under "lastdate" and "lastmonth" when a start found a new day; 0 when nothing
	 * has been saved yet.
	 */
	private int lastDay;
	private int lastMonth;
	/**
	 * Running count for today; reloaded from the "today" preference at the start of each sensor
	 * event and written back at its end, so the preference holds the value that counts.
	 */
	private int steps;
	/**
	 * Step count when an hourly bar was last widened; a bar grows only when steps differs from it,
	 * and startNewDay sets it back to 0.
	 */
	private int lastSavedSteps;
	private int currentSteps;
	/**
	 * Whole calories derived from steps; recomputed on every sensor event.
	 */
	private int calories;
	/**
	 * Events since the baseline was last refreshed; spike handling can set it to 6 to force an
	 * earlier refresh.
	 */
	private int sampleCount;
	/**
	 * Readings more than 1 away from the baseline; at 4 or more, step counting is blocked, and it
	 * resets to 0 only when it passes 5.
	 */
	private int spikeCount;
	/**
	 * Stored pixel width of each hourly bar; hourWidthN pairs with hourBarN and equals the steps
	 * counted in that hour since its key was last zeroed.
	 */
	private int hourWidth1;
	private int hourWidth2;
	private int hourWidth3;
	private int hourWidth4;
	private int hourWidth5;
	private int hourWidth6;
	private int hourWidth7;
	private int hourWidth8;
	private int hourWidth9;
	private int hourWidth10;
	private int hourWidth11;
	private int dataLoaded = 0;
	private int hourWidth12;
	private int hourWidth13;
	private int hourWidth14;
	private int hourWidth15;
	private int hourWidth16;
	private int hourWidth17;
	private int hourWidth18;
	private int hourWidth19;
	/**
	 * Day of month and 0-based Calendar month of the day being counted; a sensor event that sees
	 * another day of month calls startNewDay.
	 */
	private int dayOfMonth;
	/**
	 * 1 while the ongoing notification with id 894 from onPause is showing, so onResume and
	 * onDestroy cancel it only then.
	 */
	private int notificationShown = 0;
	/**
	 * 0 until calibration runs in onSensorChanged; while it is 0, tick counts idle ticks and each
	 * sensor event adds to sensorEventCount.
	 */
	private int calibrated = 0;
	/**
	 * Sensor events received before calibration; eventCountSnapshot copies it at the moment
	 * calibration runs.
	 */
	private int sensorEventCount;
	private int eventCountSnapshot;
	/**
	 * Opens icalograph after stopping counting; its listener is set in onResume.
	 */
	private Button changeButton;
	/**
	 * One bar per hour of day; its layout width in pixels is the step count stored for that hour.
	 */
	private ImageView hourBar1;
	private ImageView hourBar2;
	private ImageView hourBar3;
	private ImageView hourBar4;
	private ImageView hourBar5;
	private ImageView hourBar6;
	private ImageView hourBar7;
	private ImageView hourBar8;
	private ImageView hourBar9;
	private ImageView hourBar10;
	private ImageView hourBar11;
	private ImageView hourBar12;
	private ImageView hourBar13;
	private ImageView hourBar14;
	private ImageView hourBar15;
	private ImageView hourBar0;
    private ImageView hourBar16;
    private ImageView hourBar17;
    private ImageView hourBar18;
    private ImageView hourBar19;
    private ImageView hourBar20;
    private ImageView hourBar21;
    private ImageView hourBar22;
    private ImageView hourBar23;
	private int hourWidth20;
	private int hourWidth21;
	private int hourWidth22;
	private int hourWidth23;
	private int hourWidth0;
	/**
	 * Scrolled to the bottom in onCreate and back to the top after the first sensor events.
	 */
	private ScrollView scrollView;
	private TextView todayText;
	private TextView distanceText;
	private TextView dayBeforeText;
	private TextView yesterdayText;
	private TextView caloriesText;
	/**
	 * Created in onPause and cancelled in onDestroy.
	 */
	private Toast toast;
	private ProgressBar todayProgress;
	private ProgressBar yesterdayProgress;
	private ProgressBar dayBeforeProgress;
	/**
	 * Fetched in onResume, before onDestroy or the change button unregister through it.
	 */
	private SensorManager sensorManager;
	private NotificationManager notificationManager;
	/**
	 * Replaced with a fresh instance on each sensor event so HOUR_OF_DAY and DAY_OF_MONTH reflect
	 * the current time.
	 */
	private Calendar calendar;
	/**
	 * Each write below opens a new editor from its preferences and commits it at once, so the
	 * value is stored before the next read.
	 */
	private SharedPreferences.Editor helpEditor;
	private SharedPreferences.Editor editor;
	/**
	 * dataPrefs ("ateumax") holds the day totals, the saved date and the hourly widths;
	 * buttonPrefs ("buttons") receives the "caloshare" flag; helpPrefs ("metal") holds the
	 * "caloriehelp" flag.
	 */
	private SharedPreferences dataPrefs;
	private SharedPreferences buttonPrefs;
	private SharedPreferences helpPrefs;
	/**
	 * Acquired in onCreate and released at most once, guarded by wakeLockReleased, since releasing
	 * more often than acquiring throws.
	 */
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;
	private AtomicInteger ticksSinceStepCounter = new AtomicInteger(0);//counts ticks since the last step
	private AtomicInteger idleTickCounter = new AtomicInteger(0);//counts ticks used to calibrate step interval
	/**
	 * Background loop started in onResume; it only sleeps and posts tickRunnable, so tick itself
	 * runs on the UI thread.
	 */
	private Thread tickerThread;
	/**
	 * Created during construction on the main thread, so posts go to the main looper.
	 */
	private Handler uiHandler = new Handler();
	private int scrolledToTop=0;//flag that says whether ScrollView has already been scrolled to the top or not
	private int scrollDelay = 0;//delays ScrollView scrolling
	private int wakeLockReleased = 0;//tracks whether WakeLock's been released or not
	private int threadRunning = 0;//tracks whether the ticker thread is running or not

	//ticks once every 100ms
	public void tick()
	{
		//counts time since last step
		ticksSinceStepCounter.getAndIncrement();
		//counts time before calibrating step interval
		if(calibrated==0)
		{
			// Stops growing once calibrated is 1; it reaches 10 after about one second of ticks,
			// which is when onSensorChanged calibrates.
			idleTickCounter.getAndIncrement();
		}		
	}

	
	//Runnable for the above method
	private Runnable tickRunnable = new Runnable()
	{
		// Posted by the ticker thread every 100 ms; running on the main looper keeps tick on the
		// same thread as onSensorChanged.
		public void run()
		{

			tick();

		}
	};

	//shows on-screen notification when the goal of 2000 steps is reached
	public void showGoalNotification()
	{
		// Versions below 16 use the plain Notification constructor, and newer ones use
		// Notification.Builder; both notify with id 0, apart from the ongoing id 894, so the goal
		// message does not replace it.
		if (Build.VERSION.SDK_INT<16)
        {
            // old-style notification
            NotificationManager nm = (NotificationManager) 
            this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification goalNotification = new Notification(R.mipmap.ic_launcher, goalText, 
                    System.currentTimeMillis());
            // CLEAR_TOP with SINGLE_TOP brings back a running instance of this activity instead of
            // stacking a new one.
            Intent notificationIntent = new Intent(this, calorieaccel.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goalNotification.tickerText =  goalText;
            goalNotification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);
            // Auto-cancel removes the entry once it is tapped.
            goalNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            	nm.notify(0, goalNotification);
        }
        else
        {
            // builder-based notification
            Notification.Builder note = new Notification.Builder(this); //build message creation
            note.setContentTitle(titleText); //set message title
            note.setContentText(goalText); //set message text
            note.setSmallIcon(R.mipmap.ic_launcher); //set secondary icon
            note.setAutoCancel(true); //close automatically when clicked
            Intent myIntent = new Intent(this, calorieaccel.class); //open this activity
            // TaskStackBuilder adds the parent activities declared for this class, so Back from
            // the opened screen goes through them.
            TaskStackBuilder tStack = TaskStackBuilder.create(this); //create back stack
            tStack.addParentStack(calorieaccel.class); //add stack level
            tStack.addNextIntent(myIntent);  
            //pendingintent for new task
            PendingIntent resultPIntent =  tStack.getPendingIntent( 0, 
                                      PendingIntent.FLAG_UPDATE_CURRENT);
            // The PendingIntent above uses request code 0 with FLAG_UPDATE_CURRENT, so an existing
            // one is reused with the new intent's extras.
            note.setContentIntent(resultPIntent); //set the task
            NotificationManager notManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); //create notifacitonmanager instance
            notManager.notify(0, note.build()); //show/sound notification
        }
	}

	//shows help dialog at startup
	public void showHelpDialog()
	{
		// OK only closes the dialog, so help shows again at the next onCreate; Cancel also stores
		// caloriehelp=1, which onCreate checks before calling this.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(helpMessage);
	    builder.setCancelable(true);
	    builder.setPositiveButton(okText,
	            new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	                }
	            });
	    builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                //set caloriehelp so help won't be shown again after clicking cancel
		        helpEditor = helpPrefs.edit();
		        // Stored in the "metal" preferences read by onCreate; once it is 1, the dialog is
		        // not shown again.
		        helpEditor.putInt("caloriehelp", 1);
		        helpEditor.commit();
		        dialog.cancel();
            }
        });
	    final AlertDialog alert = builder.create();
	    alert.show();	
	}

	/**
	 * Accuracy changes are ignored; steps come from onSensorChanged alone.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	//moves the saved day counts back and clears the hourly bars once the date changes while counting
	private void startNewDay()
	{
		// The old dayOfMonth and month are passed before the next two lines overwrite them, so
		// calorie.shiftStoredDays receives the date being left along with the current calendar.
		calorie.shiftStoredDays(dataPrefs, dayOfMonth, month, calendar);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		// daybefore and yesterday are read back after the shift, so the labels and bars show
		// whatever it stored.
		dayBeforeSteps = dataPrefs.getInt("daybefore", 0);
		dayBeforeText.setText(String.valueOf(dayBeforeSteps));
		// Math.min gives the same 0 to 100 scale as the capped division elsewhere: 1500 steps give
		// 50, and 4000 give 100.
		dayBeforeProgress.setProgress(Math.min(dayBeforeSteps*100/3000, 100));
		yesterdaySteps = dataPrefs.getInt("yesterday", 0);
		yesterdayText.setText(String.valueOf(yesterdaySteps));
		yesterdayProgress.setProgress(Math.min(yesterdaySteps*100/3000, 100));
		ImageView[] bars = {hourBar0, hourBar1, hourBar2, hourBar3, hourBar4, hourBar5, hourBar6, hourBar7,
				hourBar8, hourBar9, hourBar10, hourBar11, hourBar12, hourBar13, hourBar14, hourBar15,
				hourBar16, hourBar17, hourBar18, hourBar19, hourBar20, hourBar21, hourBar22, hourBar23};
		// The loop only changes on-screen widths; it writes no preference.
		for(ImageView bar : bars)
		{
			// requestLayout only schedules a layout pass, which runs later on the UI thread and
			// uses the width assigned on the next line.
			bar.requestLayout();
			bar.getLayoutParams().width = 0;
		}
		// Reset so the next event compares the count against 0 in the hourly bar test.
		lastSavedSteps = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		//keep CPU from sleeping
	    powerManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);
	    // A partial wake lock keeps the CPU running with the screen off so accelerometer events
	    // keep arriving while the activity is in the background.
	    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "calorieaccel");
	    wakeLock.acquire();		
		ActionBar customBar = getSupportActionBar();//get the actionbar
		if(customBar!=null)//if there is a actionbar, allow navigating up the app hierarchy
		{
		    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);//display home as up navigation
		}
		
		// NOSENSOR fixes the orientation, so turning the device does not cause the recreate that a
		// rotation would.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.calorieaccel);
		//Ads
		initFBInterstitial(this);
		// The interstitial is created just above and loaded here so it can be ready when the
		// change button calls showFBInterstitial.
		loadFBInterstitial();
		//load strings to memory
		introText = this.getString(R.string.ucanmini);
		caloriesLabel = this.getString(R.string.cburnt);
		distanceLabel = this.getString(R.string.kmisto);
		stepsInBackText = this.getString(R.string.stepsinback);
		helpMessage = this.getString(R.string.fostphel);
		okText = this.getString(R.string.ok);
		cancelText = this.getString(R.string.dntshag);
		goalText = this.getString(R.string.tworeached);
		titleText = this.getString(R.string.calorie);
		//locate ScrollView and scroll it down
		scrollView = (ScrollView) findViewById(R.id.scrl);
		// The view starts scrolled to the bottom; onSensorChanged scrolls it back to the top after
		// enough sensor events.
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		//load saved data
		helpPrefs = this.getSharedPreferences("metal", 0);
		dataPrefs = this.getSharedPreferences("ateumax", 0);
		buttonPrefs = this.getSharedPreferences("buttons", 0);
		//if help hasn't been shown, show it
		if(helpPrefs.getInt("caloriehelp", 0)==0)
		{
			this.showHelpDialog();	
		}		
		//locate textviews, imageviews, progressbars, buttons etc.
		dayBeforeText = (TextView) this.findViewById(R.id.dbyv);		
		yesterdayText = (TextView) this.findViewById(R.id.yestv);
		todayText = (TextView) this.findViewById(R.id.todyv);
		caloriesText = (TextView) this.findViewById(R.id.calovalue);
		distanceText = (TextView) this.findViewById(R.id.km);
		hourBar1 = (ImageView) this.findViewById(R.id.a);
		hourBar2 = (ImageView) this.findViewById(R.id.b);
		hourBar3 = (ImageView) this.findViewById(R.id.c);
		hourBar4 = (ImageView) this.findViewById(R.id.d);
		hourBar5 = (ImageView) this.findViewById(R.id.e);
		hourBar6 = (ImageView) this.findViewById(R.id.f);
		hourBar7 = (ImageView) this.findViewById(R.id.g);
		hourBar8 = (ImageView) this.findViewById(R.id.h);
		hourBar9 = (ImageView) this.findViewById(R.id.i);
		hourBar10 = (ImageView) this.findViewById(R.id.j);
		hourBar11 = (ImageView) this.findViewById(R.id.k);
		hourBar12 = (ImageView) this.findViewById(R.id.l);
		hourBar13 = (ImageView) this.findViewById(R.id.m);
		hourBar14 = (ImageView) this.findViewById(R.id.n);
		hourBar15 = (ImageView) this.findViewById(R.id.o);
        hourBar16 = (ImageView) this.findViewById(R.id.p);
        hourBar17 = (ImageView) this.findViewById(R.id.q);
        hourBar18 = (ImageView) this.findViewById(R.id.r);
        hourBar19 = (ImageView) this.findViewById(R.id.s);
        hourBar20 = (ImageView) this.findViewById(R.id.t);
        hourBar21 = (ImageView) this.findViewById(R.id.u);
        hourBar22 = (ImageView) this.findViewById(R.id.v);
        hourBar23 = (ImageView) this.findViewById(R.id.w);
		hourBar0 = (ImageView) this.findViewById(R.id.x);
		changeButton = (Button) this.findViewById(R.id.change);
		//progressbars
		yesterdayProgress = (ProgressBar) this.findViewById(R.id.probardy);		
		// These starting values stay on screen only if no branch below sets the bars.
		yesterdayProgress.setProgress(50);
		dayBeforeProgress = (ProgressBar) this.findViewById(R.id.probary);		
		dayBeforeProgress.setProgress(70);
		todayProgress = (ProgressBar) this.findViewById(R.id.probart);		
		todayProgress.setProgress(50);
		//start up Smartphone's notification service
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		//start up calendar service
		calendar = Calendar.getInstance();
		//set dayOfMonth
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based (January is 0), and the same scale is stored under
		// "lastmonth".
		month = calendar.get(Calendar.MONTH);
		//set hour
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		//fetch saved data
		lastDay = dataPrefs.getInt("lastdate", 0);
		lastMonth = dataPrefs.getInt("lastmonth", 0);
		// gap is used below as the number of days since the saved date: 0 keeps today's count, 1
		// or 2 shift the days, and above 2 clears them.
		int gap = calorie.daysSince(lastDay, lastMonth, calendar);
		yesterdaySteps = dataPrefs.getInt("yesterday", 0);
		// todaySteps holds the count saved for the last counted day; the branches below move it to
		// yesterday or the day before before "today" is zeroed.
		todaySteps = dataPrefs.getInt("today", 0);
		//load today's steps if the saved date is still current, else store the new date and reset hourly data
		if(dataLoaded==0)
		{
			// dataLoaded is 0 for every new instance, so this test runs on each onCreate. Today's
			// saved steps are kept only when the saved day is set and is today. Otherwise the new
			// date is stored and all 24 hourly bar widths are reset to 0.
			if(lastDay != 0 && gap == 0)
			{
				todaySteps = dataPrefs.getInt("today", 0);
				steps = todaySteps;
				dataLoaded = 1;
			}
			else
			{
				// Each key gets its own edit and commit; afterwards the date keys hold today's
				// date and all 24 hourly keys hold 0.
				editor = dataPrefs.edit();
		    	editor.putInt("lastdate", dayOfMonth);
		    	editor.commit();
		    	editor = dataPrefs.edit();
		    	editor.putInt("lastmonth", month);
		    	editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("a", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("b", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("c", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("d", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("e", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("f", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("g", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("h", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("i", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("j", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("k", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("l", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("m", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("n", 0);
				editor.commit();
				editor = dataPrefs.edit();
				editor.putInt("o", 0);
				editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("p", 0);
			    editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("q", 0);
			    editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("r", 0);
			    editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("s", 0);
			    editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("t", 0);
			    editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("u", 0);
			    editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("v", 0);
			    editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("w", 0);
			    editor.commit();
			    editor = dataPrefs.edit();
			    editor.putInt("x", 0);
			    editor.commit();
			    
			}
		}
		//wipe progressbars
		if(gap > 2)
		{
			// More than two days away, none of the saved counts belongs to today, yesterday or the
			// day before, so all three are zeroed.
			yesterdayProgress.setProgress(0);
			dayBeforeProgress.setProgress(0);
			editor = dataPrefs.edit();
			editor.putInt("today", 0);
			editor.putInt("yesterday", 0);
			editor.putInt("daybefore", 0);
			editor.commit();
		}
		else
		{
            // This block must run before the next one. It copies the old yesterday value, or the
            // old today value after two days, into "daybefore" before "yesterday" is overwritten.
            if(gap == 1 || gap == 2)
		    {
		        editor = dataPrefs.edit();
		        // Example: gap 1 with today 1200 and yesterday 800 stores daybefore 800, while gap
		        // 2 stores daybefore 1200.
		        editor.putInt("daybefore", gap == 2 ? todaySteps : yesterdaySteps);
		        editor.commit();		        
		        dayBeforeSteps = dataPrefs.getInt("daybefore", 0);		        
		        dayBeforeText.setText(String.valueOf(dayBeforeSteps));
		        // 2400 steps give 240000/3000 = 80; 3100 steps give 103, which is capped to 100.
		        dayBeforePercent = dayBeforeSteps*100;
		        dayBeforePercent = dayBeforePercent/3000;
                if(dayBeforePercent>99)
                {
                    dayBeforePercent=100;
		        }
                dayBeforeProgress.setProgress(dayBeforePercent);
            }
            // This runs when one or two days have passed, also across a month or year end.
            // Yesterday takes the saved today count after one day, or 0 after two, and today
            // restarts at 0.
            if(gap == 1 || gap == 2)
            {
            editor = dataPrefs.edit();
            // Continuing the example, gap 1 stores yesterday 1200 and gap 2 stores 0; both then
            // zero today.
            editor.putInt("yesterday", gap == 1 ? todaySteps : 0);
            editor.commit();
            
            yesterdaySteps = dataPrefs.getInt("yesterday", 0);
            yesterdayText.setText(String.valueOf(yesterdaySteps));
            yesterdayPercent = yesterdaySteps*100;
            yesterdayPercent = yesterdayPercent/3000;
            if(yesterdayPercent>99)
            {
                yesterdayPercent=100;
            }
            yesterdayProgress.setProgress(yesterdayPercent);
            editor = dataPrefs.edit();
            editor.putInt("today", 0);
            editor.commit();
        	}
		}
		//show introduction
        Toast.makeText(getBaseContext(), introText, Toast.LENGTH_LONG).show();
        //compose daybefore, yesterday and today graphs according to each day's step count
		if (lastDay + 2 >= dayOfMonth)
		{
            // Runs only when lastDay + 2 >= dayOfMonth, where lastDay is the date read at the
            // start, not the one just stored. Saved day 10 with today 12 gives 12 >= 12, so it
            // runs; today 13 skips it and leaves the views as set above. Saved 30 with today 1
            // gives 32 >= 1.
            dayBeforeSteps = dataPrefs.getInt("daybefore", 0);
            dayBeforeText.setText(String.valueOf(dayBeforeSteps));
	        dayBeforePercent = dayBeforeSteps*100;
	        dayBeforePercent = dayBeforePercent/3000;
	        if(dayBeforePercent>99)
	        {
	        	dayBeforePercent=100;
	        }
	        dayBeforeProgress.setProgress(dayBeforePercent);
	        
	        yesterdaySteps = dataPrefs.getInt("yesterday", 0);
	        yesterdayText.setText(String.valueOf(yesterdaySteps));
	        yesterdayPercent = yesterdaySteps*100;
	        yesterdayPercent = yesterdayPercent/3000;
	        if(yesterdayPercent>99)
	        {
	            yesterdayPercent=100;
	        }
	        yesterdayProgress.setProgress(yesterdayPercent);
	
	        todaySteps = dataPrefs.getInt("today", 0);
	        todayText.setText(String.valueOf(todaySteps));
	        todayPercent = todaySteps*100;
	        todayPercent = todayPercent/3000;
	        if(todayPercent>99)
	        {
	        	todayPercent=100;
	        }
	        todayProgress.setProgress(todayPercent);
			//get and set GUI width for each corresponding hour
			hourWidth1 = dataPrefs.getInt("a", 0);
	        // Each bar takes its width straight from its stored pixel count; a reset earlier in
	        // onCreate makes them all 0.
	        hourBar1.requestLayout();
	        hourBar1.getLayoutParams().width = hourWidth1;
	        hourWidth2 = dataPrefs.getInt("b", 0);
	        hourBar2.requestLayout();
	        hourBar2.getLayoutParams().width = hourWidth2;
	        hourWidth3 = dataPrefs.getInt("c", 0);
	        hourBar3.requestLayout();
	        hourBar3.getLayoutParams().width = hourWidth3;
	        hourWidth4 = dataPrefs.getInt("d", 0);
	        hourBar4.requestLayout();
	        hourBar4.getLayoutParams().width = hourWidth4;
	        hourWidth5 = dataPrefs.getInt("e", 0);
	        hourBar5.requestLayout();
	        hourBar5.getLayoutParams().width = hourWidth5;
	        hourWidth6 = dataPrefs.getInt("f", 0);
	       	hourBar6.requestLayout();
	        hourBar6.getLayoutParams().width = hourWidth6;
	        hourWidth7 = dataPrefs.getInt("g", 0);
	        hourBar7.requestLayout();
	        hourBar7.getLayoutParams().width = hourWidth7;
	        hourWidth8 = dataPrefs.getInt("h", 0);
	        hourBar8.requestLayout();
	        hourBar8.getLayoutParams().width = hourWidth8;
	        hourWidth9 = dataPrefs.getInt("i", 0);
	        hourBar9.requestLayout();
	        hourBar9.getLayoutParams().width = hourWidth9;
	        hourWidth10 = dataPrefs.getInt("j", 0);
	        hourBar10.requestLayout();
	        hourBar10.getLayoutParams().width = hourWidth10;
	        hourWidth11 = dataPrefs.getInt("k", 0);
	        hourBar11.requestLayout();
	        hourBar11.getLayoutParams().width = hourWidth11;
	        hourWidth12 = dataPrefs.getInt("l", 0);
	        hourBar12.requestLayout();
	        hourBar12.getLayoutParams().width = hourWidth12;
	        hourWidth13 = dataPrefs.getInt("m", 0);
	        hourBar13.requestLayout();
	        hourBar13.getLayoutParams().width = hourWidth13;
	        hourWidth14 = dataPrefs.getInt("n", 0);
	        hourBar14.requestLayout();
	        hourBar14.getLayoutParams().width = hourWidth14;
	        hourWidth15 = dataPrefs.getInt("o", 0);
	        hourBar15.requestLayout();
	        hourBar15.getLayoutParams().width = hourWidth15;
	        hourWidth16 = dataPrefs.getInt("p", 0);
            hourBar16.requestLayout();
            hourBar16.getLayoutParams().width = hourWidth16;
            hourWidth17 = dataPrefs.getInt("q", 0);
            hourBar17.requestLayout();
            hourBar17.getLayoutParams().width = hourWidth17;
            hourWidth18 = dataPrefs.getInt("r", 0);
            hourBar18.requestLayout();
            hourBar18.getLayoutParams().width = hourWidth18;
            hourWidth19 = dataPrefs.getInt("s", 0);
            hourBar19.requestLayout();
            hourBar19.getLayoutParams().width = hourWidth19;
            hourWidth20 = dataPrefs.getInt("t", 0);
            hourBar20.requestLayout();
            hourBar20.getLayoutParams().width = hourWidth20;
            hourWidth21 = dataPrefs.getInt("u", 0);
            hourBar21.requestLayout();
            hourBar21.getLayoutParams().width = hourWidth21;
            hourWidth22 = dataPrefs.getInt("v", 0);
            hourBar22.requestLayout();
            hourBar22.getLayoutParams().width = hourWidth22;
            hourWidth23 = dataPrefs.getInt("w", 0);
            hourBar23.requestLayout();
            hourBar23.getLayoutParams().width = hourWidth23;
	        hourWidth0 = dataPrefs.getInt("x", 0);	        
	        hourBar0.requestLayout();
	        hourBar0.getLayoutParams().width = hourWidth0;
		}
	}

	/**
	 * The notification, the ticker thread and the wake lock are each stopped only when their flag
	 * says they are active; the sensor listener is unregistered in any case.
	 */
	@Override
	protected void onDestroy()
	{
		//stop toast in case it's still running
		toast.cancel();		
		//cancel calorienotification
		if(notificationShown==1)
		{
			notificationShown = 0;
			notificationManager.cancel(894);
		}		
		//stop ticker loop thread
		if(threadRunning==1)
		{
			// interrupt ends the ticker loop: a sleep in progress throws, the catch sets the flag
			// again, and the while test exits.
			tickerThread.interrupt();
			threadRunning = 0;
		}
		//release accelerometer
		sensorManager.unregisterListener(this);		
		//turn off wakelock if not already turned off
		if(wakeLockReleased==0)
		{
			wakeLock.release();
			wakeLockReleased=1;
		}
		finish();
		super.onDestroy();
	}
	
	/**
	 * The home arrow enabled in onCreate acts as Back; the super call still runs for every item.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {    	
    	switch (item.getItemId())
    	{      

    		case android.R.id.home: //if the home button's pressed
    		onBackPressed(); //exit activity
    		break; //break case

			default:
		    break;

    	}
		return super.onOptionsItemSelected(item);    	
    }

	/**
	 * The sensor listener stays registered here, so counting goes on in the background; the
	 * ongoing notification with id 894 stands for that and returns to this activity.
	 */
	@Override
	protected void onPause()
	{
	
		toast = Toast.makeText(getBaseContext(), stepsInBackText, Toast.LENGTH_LONG); //create toast to notify user that steps are being counted in background
		toast.show(); //show toast
		Notification note = new Notification(R.drawable.calorietask, "All tools",
                System.currentTimeMillis());//create ticker	
        Intent notificationIntent = new Intent(this, calorieaccel.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        note.tickerText =  "All tools";
        note.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);
        // FLAG_NO_CLEAR keeps the entry from being cleared by the user; only the cancel(894) calls
        // in onResume and onDestroy remove it.
        note.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(894, note);
        notificationShown = 1;
		super.onPause();
	}

	/**
	 * threadRunning keeps repeat resumes from starting a second ticker; the thread and the sensor
	 * registration are undone in onDestroy or by the change button.
	 */
	@Override
	protected void onResume()
	{
		if(threadRunning==0)
		{
			tickerThread = new Thread()
			{
				public void run()
				{
					while(!Thread.currentThread().isInterrupted())
					{
						try
						{
							// Sleeping first means the first tick arrives 100 ms after start, then
							// one every 100 ms plus posting delay.
							Thread.sleep(100);
							uiHandler.post(tickRunnable);
						}
						catch(InterruptedException e)
						{
							// sleep clears the interrupt flag when it throws, so setting it again
							// is what lets the while test end the loop.
							Thread.currentThread().interrupt();
						}
						catch(Exception e)
						{

						}
					}
				}
			};

			tickerThread.start();
			threadRunning=1;
		}
		//define share button listener
		changeButton.setOnClickListener(new View.OnClickListener()
		{
			// Stops counting in the same order as onDestroy, then stores "caloshare"=1 in the
			// "buttons" preferences, starts icalograph, shows the interstitial if one is loaded,
			// and finishes this activity.
			public void onClick(View v)
			{
				if(threadRunning==1)
				{
					tickerThread.interrupt();
					threadRunning = 0;
				}
				//release accelerometer
				sensorManager.unregisterListener(calorieaccel.this);
				//turn off wakelock if not already turned off
				if(wakeLockReleased==0)
				{
					wakeLock.release();
					wakeLockReleased=1;
				}
				//activate iCalograph and show interstitial ad
				editor = buttonPrefs.edit();
				editor.putInt("caloshare", 1);
				editor.commit();			
				calorieaccel.this.startActivity(new Intent(calorieaccel.this, icalograph.class));
                showFBInterstitial(); //show interstitial advertisement
                finish();
			}
		});
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); //create sensormanager
		// SENSOR_DELAY_NORMAL sets the event rate that calibration later turns into stepInterval;
		// registration happens on every resume.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);//connect to accelerometer sensor service
		if(notificationShown==1)//switch off the notification
		{
			notificationShown = 0; //say that notification is not showing
			notificationManager.cancel(894); //switch off notification
		}
		super.onResume();
	}

	/**
	 * Runs once per accelerometer event and does all the counting work in order: calibration,
	 * first scroll, day change, step detection, saving, the hourly bar and the derived labels.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		//accelerometer calibrates step interval
		if(calibrated==0 && (idleTickCounter.get()==10||idleTickCounter.get()>10))
		{
			eventCountSnapshot = sensorEventCount;
			// Calibration runs once, on the first sensor event after about ten 100 ms ticks
			// (roughly one second). sensorEventCount holds the number of sensor events seen until then.
			// sensorEventCount/9 is integer division, so the quotient is whole; for example 45 events
			// give 5.
			stepInterval = eventCountSnapshot/9;
			// Math.round rounds half up, so for the whole quotient this test holds and the first
			// branch runs. With 45 events, 45/9 is 5, round(5.5)=6 equals round(5)+1, and
			// stepInterval becomes 6.
			if(Math.round(stepInterval+0.5)==Math.round(stepInterval)+1)
			{
				stepInterval = Math.round(stepInterval+1);
			}
			else
			{
				stepInterval = Math.round(stepInterval);
			}
			// Setting calibrated stops tick from counting idle ticks and stops sensorEventCount
			// from growing, so calibration happens once per instance.
			calibrated = 1;
		}
		else if(calibrated==0)
		{
			sensorEventCount++;
		}
		
		//once scrollDelay exceeds 12, scroll ScrollView to the top
		if(scrollDelay>12&&scrolledToTop==0)
		{
			// scrollDelay counts events until it passes 12, so the scroll to the top happens on
			// the fourteenth event and never again.
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			scrolledToTop = 1;
		}
		else if(scrolledToTop==0)
		{
			scrollDelay++;
		}
		
		//refresh the hour and start a new day once the date changes
		calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Only the day of month is compared; startNewDay updates dayOfMonth, so this fires once
		// for each change of date.
		if(calendar.get(Calendar.DAY_OF_MONTH)!=dayOfMonth)
		{
			startNewDay();
		}
		//updates todaySteps
		todaySteps = dataPrefs.getInt("today", 0);		
		// Reloading "today" each event makes the stored value, including anything startNewDay's
		// shift left there, the base for this event's count.
		steps = todaySteps;
		sampleCount++;

		//absolute rounded axis values => magnitude
		absX = event.values[0];
		// Rounding happens before taking the absolute value. Example: readings 0.4, 9.6 and -1.2
		// become 0, 10 and 1, so magnitude is 11/3, about 3.67.
		absX = Math.round(absX);
		if(absX<0)
		{
			absX = absX*-1;
		}

		absY = event.values[1];
		absY = Math.round(absY);
		if(absY<0)
		{
			absY = absY*-1;
		}

		absZ = event.values[2];
		absZ = Math.round(absZ);
		if(absZ<0)
		{
			absZ = absZ*-1;
		}

		magnitude = (absX+absY+absZ)/3;
		currentMagnitude = magnitude;
		
		//step detection
		if(sampleCount>10)
		{
			// On the eleventh event after a reset, the current reading becomes the reference;
			// since it then equals magnitude, no step can count on that event.
			sampleCount=0;
			baseMagnitude = magnitude;
		}
		
		// A reading more than 1 from the baseline counts as a spike, not a step. After the sixth
		// spike, sampleCount is set to 6, and with the increment at each event the baseline is
		// refreshed on the fifth event after that.
		if(baseMagnitude>magnitude+1||baseMagnitude<magnitude-1)
		{
			spikeCount++;
			if(spikeCount>5)
			{
				spikeCount=0;
				sampleCount=6;
			}
		}
		
		else if(currentMagnitude!=baseMagnitude&&(baseMagnitude+0.7f>magnitude||baseMagnitude-0.7f<magnitude)&&lastMagnitude!=magnitude&&spikeCount<4)
        {
            // Reached only for readings within 1 of the baseline that differ from it and from the
            // magnitude at the last counted step, with fewer than 4 spikes. With stepInterval 6,
            // at least 7 ticks, about 0.7 s, must pass since the last step.
            if (ticksSinceStepCounter.get()>stepInterval)
			{
				lastMagnitude = magnitude;
				steps=steps+1;
				ticksSinceStepCounter.set(0);
				// steps grows by at most one per event, so this equality is met once as the count
				// goes from 1999 to 2000, and 2001 does not notify again.
				if(steps==2000)
				{
					showGoalNotification();
				}				
			}			
		}

		// Written on every event, step or not, so a restart resumes from the last event's count.
		editor = dataPrefs.edit();
		editor.putInt("today", steps);
		editor.commit();
		
		todayText.setText(String.valueOf(steps));
		currentSteps = steps;
		if(currentSteps!=lastSavedSteps)
		{
		    // hour is refreshed on each sensor event, so every step lands in the bar of the
		    // current hour. Keys "a" to "w" hold hours 1 to 23 and "x" holds hour 0.
		    // Each counted step widens the bar by one pixel.
		    if(hour==1)
		    {
		        hourWidth1 = dataPrefs.getInt("a", 0);		        
		        hourWidth1 = hourWidth1+1;
		        hourBar1.requestLayout();
		        hourBar1.getLayoutParams().width = hourWidth1;
		        editor = dataPrefs.edit();
		        editor.putInt("a", hourWidth1);
		        editor.commit();
		    }
		    else if(hour==2)
		    {
		        hourWidth2 = dataPrefs.getInt("b", 0);		        
		        hourWidth2 = hourWidth2+1;
		        hourBar2.requestLayout();
		        hourBar2.getLayoutParams().width = hourWidth2;
		        editor = dataPrefs.edit();
		        editor.putInt("b", hourWidth2);
		        editor.commit();
		    }
		    else if(hour==3)
		    {
		        hourWidth3 = dataPrefs.getInt("c", 0);		        
		        hourWidth3 = hourWidth3+1;
		        hourBar3.requestLayout();
		        hourBar3.getLayoutParams().width = hourWidth3;
		        editor = dataPrefs.edit();
		        editor.putInt("c", hourWidth3);
		        editor.commit();
		    }
		    else if(hour==4)
		    {
		        hourWidth4 = dataPrefs.getInt("d", 0);		        
		        hourWidth4 = hourWidth4+1;
		        hourBar4.requestLayout();
		        hourBar4.getLayoutParams().width = hourWidth4;
		        editor = dataPrefs.edit();
		        editor.putInt("d", hourWidth4);
		        editor.commit();
		    }
		    else if(hour==5)
		    {
		        hourWidth5 = dataPrefs.getInt("e", 0);		        
		        hourWidth5 = hourWidth5+1;
		        hourBar5.requestLayout();
		        hourBar5.getLayoutParams().width = hourWidth5;
		        editor = dataPrefs.edit();
		        editor.putInt("e", hourWidth5);
		        editor.commit();
		    }
		    else if(hour==6)
		    {
		        hourWidth6 = dataPrefs.getInt("f", 0);		        
		        hourWidth6 = hourWidth6+1;
		        hourBar6.requestLayout();
		        hourBar6.getLayoutParams().width = hourWidth6;
		        editor = dataPrefs.edit();
		        editor.putInt("f", hourWidth6);
		        editor.commit();
		    }
		    else if(hour==7)
		    {
		        hourWidth7 = dataPrefs.getInt("g", 0);		        
		        hourWidth7 = hourWidth7+1;
		        hourBar7.requestLayout();
		        hourBar7.getLayoutParams().width = hourWidth7;
		        editor = dataPrefs.edit();
		        editor.putInt("g", hourWidth7);
		        editor.commit();
		    }
		    else if(hour==8)
		    {
		        hourWidth8 = dataPrefs.getInt("h", 0);		        
		        hourWidth8 = hourWidth8+1;
		        hourBar8.requestLayout();
		        hourBar8.getLayoutParams().width = hourWidth8;
		        editor = dataPrefs.edit();
		        editor.putInt("h", hourWidth8);
		        editor.commit();
		    }
		    else if(hour==9)
		    {
		        hourWidth9 = dataPrefs.getInt("i", 0);		        
		        hourWidth9 = hourWidth9+1;
		        hourBar9.requestLayout();
		        hourBar9.getLayoutParams().width = hourWidth9;
		        editor = dataPrefs.edit();
		        editor.putInt("i", hourWidth9);
		        editor.commit();
		    }
		    else if(hour==10)
		    {
		        hourWidth10 = dataPrefs.getInt("j", 0);		        
		        hourWidth10 = hourWidth10+1;
		        hourBar10.requestLayout();
		        hourBar10.getLayoutParams().width = hourWidth10;
		        editor = dataPrefs.edit();
		        editor.putInt("j", hourWidth10);
		        editor.commit();
		    }
		    else if(hour==11)
		    {
		        hourWidth11 = dataPrefs.getInt("k", 0);		        
		        hourWidth11 = hourWidth11+1;
		        hourBar11.requestLayout();
		        hourBar11.getLayoutParams().width = hourWidth11;
		        editor = dataPrefs.edit();
		        editor.putInt("k", hourWidth11);
		        editor.commit();
		    }
		    else if(hour==12)
		    {
		        hourWidth12 = dataPrefs.getInt("l", 0);		        
		        hourWidth12 = hourWidth12+1;
		        hourBar12.requestLayout();
		        hourBar12.getLayoutParams().width = hourWidth12;
		        editor = dataPrefs.edit();
		        editor.putInt("l", hourWidth12);
		        editor.commit();
		    }
		    else if(hour==13)
		    {
		        hourWidth13 = dataPrefs.getInt("m", 0);		        
		        hourWidth13 = hourWidth13+1;
		        hourBar13.requestLayout();
		        hourBar13.getLayoutParams().width = hourWidth13;
		        editor = dataPrefs.edit();
		        editor.putInt("m", hourWidth13);
		        editor.commit();
		    }
		    else if(hour==14)
		    {
		        hourWidth14 = dataPrefs.getInt("n", 0);		        
		        hourWidth14 = hourWidth14+1;
		        hourBar14.requestLayout();
		        hourBar14.getLayoutParams().width = hourWidth14;
		        editor = dataPrefs.edit();
		        editor.putInt("n", hourWidth14);
		        editor.commit();
		    }
		    else if(hour==15)
		    {
		        hourWidth15 = dataPrefs.getInt("o", 0);		        
		        hourWidth15 = hourWidth15+1;
		        hourBar15.requestLayout();
		        hourBar15.getLayoutParams().width = hourWidth15;
		        editor = dataPrefs.edit();
		        editor.putInt("o", hourWidth15);
		        editor.commit();
		    }
            else if(hour==16)
            {
                hourWidth16 = dataPrefs.getInt("p", 0);             
                hourWidth16 = hourWidth16+1;
                hourBar16.requestLayout();
                hourBar16.getLayoutParams().width = hourWidth16;
                editor = dataPrefs.edit();
                editor.putInt("p", hourWidth16);
                editor.commit();
            }
            else if(hour==17)
            {
                hourWidth17 = dataPrefs.getInt("q", 0);             
                hourWidth17 = hourWidth17+1;
                hourBar17.requestLayout();
                hourBar17.getLayoutParams().width = hourWidth17;
                editor = dataPrefs.edit();
                editor.putInt("q", hourWidth17);
                editor.commit();
            }
            else if(hour==18)
            {
                hourWidth18 = dataPrefs.getInt("r", 0);             
                hourWidth18 = hourWidth18+1;
                hourBar18.requestLayout();
                hourBar18.getLayoutParams().width = hourWidth18;
                editor = dataPrefs.edit();
                editor.putInt("r", hourWidth18);
                editor.commit();
            }
            else if(hour==19)
            {
                hourWidth19 = dataPrefs.getInt("s", 0);             
                hourWidth19 = hourWidth19+1;
                hourBar19.requestLayout();
                hourBar19.getLayoutParams().width = hourWidth19;
                editor = dataPrefs.edit();
                editor.putInt("s", hourWidth19);
                editor.commit();
            }
            else if(hour==20)
            {
                hourWidth20 = dataPrefs.getInt("t", 0);             
                hourWidth20 = hourWidth20+1;
                hourBar20.requestLayout();
                hourBar20.getLayoutParams().width = hourWidth20;
                editor = dataPrefs.edit();
                editor.putInt("t", hourWidth20);
                editor.commit();
            }
            else if(hour==21)
            {
                hourWidth21 = dataPrefs.getInt("u", 0);             
                hourWidth21 = hourWidth21+1;
                hourBar21.requestLayout();
                hourBar21.getLayoutParams().width = hourWidth21;
                editor = dataPrefs.edit();
                editor.putInt("u", hourWidth21);
                editor.commit();
            }
            else if(hour==22)
            {
                hourWidth22 = dataPrefs.getInt("v", 0);             
                hourWidth22 = hourWidth22+1;
                hourBar22.requestLayout();
                hourBar22.getLayoutParams().width = hourWidth22;
                editor = dataPrefs.edit();
                editor.putInt("v", hourWidth22);
                editor.commit();
            }
            else if(hour==23)
            {
                hourWidth23 = dataPrefs.getInt("w", 0);             
                hourWidth23 = hourWidth23+1;
                hourBar23.requestLayout();
                hourBar23.getLayoutParams().width = hourWidth23;
                editor = dataPrefs.edit();
                editor.putInt("w", hourWidth23);
                editor.commit();
            }
            else if(hour==0)
            {
                hourWidth0 = dataPrefs.getInt("x", 0);              
                hourWidth0 = hourWidth0+1;
                hourBar0.requestLayout();
                hourBar0.getLayoutParams().width = hourWidth0;
                editor = dataPrefs.edit();
                editor.putInt("x", hourWidth0);
                editor.commit();
            }
		    // Recording the count here means the next event widens a bar only if a new step was
		    // counted.
		    lastSavedSteps = currentSteps;
		}
		//convert steps to calories burnt
        calories = steps/25;
        // calories is steps/25 in integer division: 2000 steps give 80 calories, and 24 steps give
        // 0.
        caloriesText.setText(caloriesLabel + String.valueOf(calories));
        //convert steps to distance covered in km's
        distanceKm = steps*1000;
        // steps*1000/1250000 equals steps/1250 km, or 0.8 m per step; the next three lines round
        // to two decimals. Example: 1000 steps give 0.8, and 2345 give 1.876, shown as 1.88.
        distanceKm = distanceKm/1250000;       
        distanceKm = distanceKm*100;
        distanceKm = Math.round(distanceKm);
        distanceKm = distanceKm/100;
        distanceText.setText(distanceLabel + String.valueOf(distanceKm));
        //show graphs according to number of steps
        todayPercent = steps*100;
        // Today's bar uses the same 3000-step scale as the other days, so it is full at 3000 while
        // the goal notification fires at 2000.
        todayPercent = todayPercent/3000;
        if(todayPercent>99)
        {
        	todayPercent=100;
        }
        todayProgress.setProgress(todayPercent);
	}

	//FACEBOOK ADS
	private com.facebook.ads.InterstitialAd interstitialAd;

	// Initialize Facebook interstitial ads
	private void initFBInterstitial(Context context) {
		// Instantiate an InterstitialAd object with the placement ID from resources
		interstitialAd = new com.facebook.ads.InterstitialAd(this, context.getResources().getString(R.string.fb_inter));

		// Of all the callbacks, only onInterstitialDismissed acts: it loads the next ad so a later
		// showFBInterstitial can find one ready.
		interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
				// Interstitial displayed callback
			}

			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
				// Interstitial dismissed callback
                loadFBInterstitial(); //load interstitial again when done
			}

			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
				// Ad error callback
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
				// Ad loaded callback
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {
				// Ad clicked callback
                //do nothing
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ad) {
				// Ad impression logged callback
			}
		});
	}

	// Load Facebook interstitial ads
	private void loadFBInterstitial() {
		// interstitialAd stays null until initFBInterstitial has run in onCreate.
		if (interstitialAd != null)
			interstitialAd.loadAd();
	}

	// Show Facebook interstitial ads
	public void showFBInterstitial() {
		// If no ad has finished loading, nothing is shown and the change button's flow goes on
		// without one.
		if (interstitialAd != null && interstitialAd.isAdLoaded())
			interstitialAd.show();
	}

}
