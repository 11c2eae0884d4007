/*
 * Runs a device programmer session over the shared static connection
 * MonitorImpianti.connessioneProgrammatore. The leggi and programma buttons each start a worker
 * thread that gives the connection this screen's handler and then calls startReading or
 * startProgramming. The connection reports back through that handler on the main thread, which
 * moves the progress bar and ends every job with a result dialog that restores the idle layout.
 * While a job runs, the leggi label reads "annulla" and the button acts as cancel, so that label
 * is the busy marker. Grid items open sub-screens only while the connection exists and is not
 * connected, and onDestroy gives the connection a fresh main-thread handler so it stops reporting
 * here.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.ProgrammatoreAdapter;

public class ProgrammatoreActivity extends AppCompatActivity {

	GridView gridView;
	Button back;
	Button leggi;
	Button programma;
	TextView sn;
	TextView dispositivo;
	LinearLayout layoutProg;
	TextView textProg;
	ProgressBar progressBarProg;
	private Context ctx=null;
	/**
	 * Shared by the back button and onBackPressed: the first press sets it and a 2000 ms timer
	 * clears it, so only a second press inside that window leaves; showAllertProg also clears it.
	 */
	boolean doubleBackToExitPressedOnce=false;

	/**
	 * Latest dialog built by showAllertProg; the handler dismisses it before showing a result so a
	 * stale prompt is not left above the new one.
	 */
	Dialog alertProg=null;
	/**
	 * Set true by programma and false by leggi before the worker starts; the handler reads it to
	 * pick the stage text (code 1) and the success message (code 2, value -1).
	 */
	boolean programming=false;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static connection outlives this screen: it gets a handler of its own, so that a job
		// still running neither keeps this screen nor shows its dialogs here.
		if(MonitorImpianti.connessioneProgrammatore!=null)
			MonitorImpianti.connessioneProgrammatore.setHandler(new Handler(Looper.getMainLooper()));
		// Drops messages already queued from the connection so none reach views of a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programmatore);
		// Any session still open is closed on entry, before the user can start a new read or
		// write.
		if(MonitorImpianti.connessioneProgrammatore!=null)
			MonitorImpianti.connessioneProgrammatore.Disconnect();
		String serialeS = getIntent().getStringExtra("sn");
		String dispositivoS = getIntent().getStringExtra("dispositivo");
		gridView = findViewById(R.id.gridview);
		back = findViewById(R.id.back);
		leggi = findViewById(R.id.leggi);
		programma=findViewById(R.id.programma);
		sn = findViewById(R.id.seriale);
		dispositivo = findViewById(R.id.dispositivo);
		layoutProg = findViewById(R.id.layoutProgress);
		textProg = findViewById(R.id.textProg);
		progressBarProg = findViewById(R.id.progressBar);
		ProgrammatoreAdapter programmatoreAdapter = new ProgrammatoreAdapter(getApplicationContext());
		gridView.setAdapter(programmatoreAdapter);
		sn.setText(serialeS);
		dispositivo.setText(dispositivoS);

		// A press shrinks and fades the button; on release it is restored, and the action runs
		// only if the release point lies inside the bounds recorded at press.
		leggi.setOnTouchListener(new View.OnTouchListener() {

			private Rect rect;

			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				Log.e("c", "onTouch");
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Bounds are in parent coordinates while event.getX/getY are relative to
						// the view, hence the later getLeft/getTop offsets; e.g. a button at left
						// 100, top 200 released at x 30, y 10 tests the point (130, 210).
						rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
						view.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								if(VisualizzaPreventivi.sIstance!=null && !VisualizzaPreventivi.sIstance.isFinishing()) {
									leggi.setAlpha(0.5f);
								}
							}
						});
						return true;
					}
					case MotionEvent.ACTION_UP: {
						// The event is recycled once dispatched, so the release point is read now.
						final int x = (int) event.getX(), y = (int) event.getY();
						view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								if(!rect.contains(view.getLeft() + x, view.getTop() + y)){
									leggi.setAlpha(1.0f);
								} else {
									leggi.setAlpha(1.0f);
									// The label tells idle from busy: any text other than
									// "annulla" starts a read, "annulla" asks whether to cancel
									// the running job.
									if(!leggi.getText().toString().equalsIgnoreCase(getString(R.string.annulla))){
										textProg.setText(getString(R.string.connectionProg));
										layoutProg.setVisibility(View.VISIBLE);
										leggi.setText(getString(R.string.annulla));
										programma.setVisibility(View.GONE);
										progressBarProg.setIndeterminate(true);
										progressBarProg.setProgress(0);
										programming=false;
										// setHandler is called before startReading so that the
										// messages of this job are sent to this screen's handler.
										Thread runner=new Thread(new Runnable() {
											@Override
											public void run() {
												if(MonitorImpianti.connessioneProgrammatore!=null){
													MonitorImpianti.connessioneProgrammatore.setHandler(handler);
													MonitorImpianti.connessioneProgrammatore.startReading();
												}
											}
										});
										runner.start();
									} else{
										// The dialog shows the "no" row; only its ok button
										// disconnects and restores the idle layout, through
										// actionDraw.
										showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.annullaProg),true);
									}
								}
							}
						});
						return true;
					}
					default: {
						return false;
					}

				}
			}
		});

		// Same press and release handling as leggi, without a cancel branch: programma is hidden
		// while a job runs, so a release here always starts a write.
		programma.setOnTouchListener(new View.OnTouchListener() {

			private Rect rect;

			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				Log.e("c", "onTouch");
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
						view.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								if(VisualizzaPreventivi.sIstance!=null && !VisualizzaPreventivi.sIstance.isFinishing()) {
									programma.setAlpha(0.5f);
								}
							}
						});
						return true;
					}
					case MotionEvent.ACTION_UP: {
						// The event is recycled once dispatched, so the release point is read now.
						final int x = (int) event.getX(), y = (int) event.getY();
						view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								if(!rect.contains(view.getLeft() + x, view.getTop() + y)){
									programma.setAlpha(1.0f);
								} else {
									programma.setAlpha(1.0f);
									textProg.setText(getString(R.string.connectionProg));
									layoutProg.setVisibility(View.VISIBLE);
									leggi.setText(getString(R.string.annulla));
									programma.setVisibility(View.GONE);
									progressBarProg.setIndeterminate(true);
									progressBarProg.setProgress(0);
									// Set before the worker starts so that stage and success
									// messages from the connection already see a write in
									// progress.
									programming=true;
									Thread runner=new Thread(new Runnable() {
										@Override
										public void run() {
											if(MonitorImpianti.connessioneProgrammatore!=null){
												MonitorImpianti.connessioneProgrammatore.setHandler(handler);
												MonitorImpianti.connessioneProgrammatore.startProgramming();
											}
										}
									});
									runner.start();
								}
							}
						});
						return true;
					}
					default: {
						return false;
					}

				}
			}
		});

		// Maps grid positions 0 to 8 to their sub-screens; any other position keeps the phone
		// numbers screen set as the default.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i=new Intent(ProgrammatoreActivity.this,ProgrammatoreNumeriTelefonici.class);
				switch (position) {
					case 0:
						i=new Intent(ProgrammatoreActivity.this, ProgrammatoreOpzioni.class);
						break;
					case 1:
						i=new Intent(ProgrammatoreActivity.this,ProgrammatoreCloudQuarara.class);
						break;
					case 2:
						i=new Intent(ProgrammatoreActivity.this,ProgrammatoreNumeriTelefonici.class);
						break;
					case 3:
						i=new Intent(ProgrammatoreActivity.this,ProgrammatoreSMS.class);
						break;
					case 4:
						i=new Intent(ProgrammatoreActivity.this,ProgrammatoreOpzioniGSM.class);
						break;
					case 5:
						i=new Intent(ProgrammatoreActivity.this,ProgrammatoreIO.class);
						break;
					case 6:
						i=new Intent(ProgrammatoreActivity.this,ProgrammatoreTrasmissioneDigit.class);
						break;
					case 7:
						i=new Intent(ProgrammatoreActivity.this,ProgrammatoreCodici.class);
						break;
					case 8:
						i=new Intent(ProgrammatoreActivity.this,ProgrammatoreOrario.class);
						break;
				}
				// A null connection, or one that is connected (a job running), gives the wait
				// toast instead of opening the screen.
				if(MonitorImpianti.connessioneProgrammatore!=null && !MonitorImpianti.connessioneProgrammatore.connected){
					startActivity(i);
				} else{
					Toast.makeText(getApplicationContext(),getString(R.string.waitProg),Toast.LENGTH_LONG).show();
				}
			}
		});

		// First tap arms the flag and shows a hint; a tap within 2000 ms finishes the screen.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (doubleBackToExitPressedOnce) {
					finish();
				}
				doubleBackToExitPressedOnce = true;
				Toast.makeText(ProgrammatoreActivity.this, getString(R.string.back_press), Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
		});
		ctx=this;
		helper = new DatabaseHelper(this);
	}

	DatabaseHelper helper;

	/**
	 * Builds a non-cancelable dialog from R.layout.alert_dialog with a transparent window and
	 * stores it in alertProg; a null context shows nothing, a null message hides the message view,
	 * and cancelButton shows or hides the "no" row.
	 */
	private void showAllertProg(Context ctxF,String title,String message, boolean cancelButton) {
		if(ctxF==null)
			return;
		alertProg=new Dialog(ctxF);
		alertProg.setContentView(R.layout.alert_dialog);
		alertProg.setCancelable(false);
		alertProg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView titleText=alertProg.findViewById(R.id.title);
		TextView messageText=alertProg.findViewById(R.id.message);

		Button ok=alertProg.findViewById(R.id.ok);
		Button no=alertProg.findViewById(R.id.no);
		LinearLayout nolayout=alertProg.findViewById(R.id.noLinear);
		ok.setVisibility(View.VISIBLE);
		// A back press after a dialog again needs two presses to leave.
		doubleBackToExitPressedOnce = false;

		titleText.setText(title);
		if(message!=null) {
			messageText.setText(message);
		}else {
			messageText.setVisibility(View.GONE);
		}

		if(cancelButton) {
			nolayout.setVisibility(View.VISIBLE);
		}else {
			nolayout.setVisibility(View.GONE);
		}

		no.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Both buttons share actionDraw; isNo tells the cancel button from ok.
				return actionDraw(view, motionEvent, true, alertProg);
			}
		});

		ok.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return actionDraw(view, motionEvent, false, alertProg);
			}
		});
		alertProg.show();
	}

	/**
	 * DOWN records the bounds, highlights the button and fades it back in; MOVE marks it out when
	 * the finger leaves those bounds; UP acts only if the finger stayed inside. Ok disconnects and
	 * restores the idle layout before dismissing, no only dismisses.
	 */
	private boolean actionDraw(View view,MotionEvent event,boolean isNo,Dialog alert){
		Log.e("c", "onTouch");
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				out=false;
				rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				// setBackground exists only from API 16 (JELLY_BEAN); below it only the alpha
				// flash is shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					if(isNo)
						view.setBackground(MainActivity.getDrawableWithRadius(true, true,alert));
					else
						view.setBackground(MainActivity.getDrawableWithRadius(true, false,alert));
				}
				view.setAlpha(0.3f);
				view.animate().alpha(1f).setDuration(150);
				return true;
			}
			case MotionEvent.ACTION_UP: {
				if(!out) {
					// Holds for every dialog from showAllertProg, so confirming a result or error
					// dialog also calls Disconnect.
					if(!isNo) {
						if(MonitorImpianti.connessioneProgrammatore!=null)
							MonitorImpianti.connessioneProgrammatore.Disconnect();
						leggi.setText(getString(R.string.leggi));
						programma.setVisibility(View.VISIBLE);
						layoutProg.setVisibility(View.GONE);
					}
					alert.dismiss();
				}
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				// Leaving the bounds clears the highlight and sets out, so a release there
				// dismisses nothing.
				if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
					out = true;
					view.setAlpha(1.0f);
					GradientDrawable gradientDrawable = new GradientDrawable();
					gradientDrawable.setColor(Color.TRANSPARENT);
					view.setBackground(gradientDrawable);
				} else {
					out = false;
				}
				return true;
			}
			default: {
				return false;
			}

		}
	}

	/**
	 * Shared by both dialog buttons; it is reset on each DOWN.
	 */
	private boolean out=false;

	/**
	 * Bounds of the dialog button being pressed, set on DOWN and read on MOVE; the bar buttons
	 * keep their own.
	 */
	private Rect rect;

	/**
	 * Handler created on the main thread, so handleMessage runs there and may touch the views.
	 * Codes: 0 and 3 to 8 end with an error dialog, 1 switches the bar to determinate, and 2
	 * carries progress or the end marker. Every terminal code restores the idle UI (leggi text,
	 * programma visible, progress hidden).
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					// Every terminal code first dismisses a showing dialog, such as a pending
					// cancel prompt, then shows the outcome.
					if(alertProg!=null && alertProg.isShowing())
						alertProg.dismiss();
					showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.connDeviceErr),false);
					leggi.setText(getString(R.string.leggi));
					programma.setVisibility(View.VISIBLE);
					layoutProg.setVisibility(View.GONE);
					break;
				case 1:
					// Leaves the indeterminate spinner so the following code 2 values are drawn as
					// progress.
					progressBarProg.setIndeterminate(false);
					if(programming)
						textProg.setText(getString(R.string.writeProg));
					else
						textProg.setText(getString(R.string.readProg));
					break;
				case 2:
					// -1 marks the end of the operation, any other value is the progress
					if((Integer)msg.obj==-1) {
						if(alertProg!=null && alertProg.isShowing())
							alertProg.dismiss();
						if(programming)
							showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.progSuccess),false);
						else
							showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.readSuccess),false);
						leggi.setText(getString(R.string.leggi));
						programma.setVisibility(View.VISIBLE);
						layoutProg.setVisibility(View.GONE);
					}
					else{
						int progress=(Integer)msg.obj;
						// The value is passed as is, so it must fit the bar's maximum, which stays
						// at the ProgressBar default of 100 unless the layout sets another.
						progressBarProg.setProgress(progress);
					}
					break;
				case 3:
					if(alertProg!=null && alertProg.isShowing())
						alertProg.dismiss();
					showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.err_conn),false);
					leggi.setText(getString(R.string.leggi));
					programma.setVisibility(View.VISIBLE);
					layoutProg.setVisibility(View.GONE);
					break;
				case 4:
					if(alertProg!=null && alertProg.isShowing())
						alertProg.dismiss();
					showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.err_conn_mess),false);
					leggi.setText(getString(R.string.leggi));
					programma.setVisibility(View.VISIBLE);
					layoutProg.setVisibility(View.GONE);
					break;
				case 5:
					if(alertProg!=null && alertProg.isShowing())
						alertProg.dismiss();
					showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.cloudNotConn),false);
					leggi.setText(getString(R.string.leggi));
					programma.setVisibility(View.VISIBLE);
					layoutProg.setVisibility(View.GONE);
					break;
				case 6:
					if(alertProg!=null && alertProg.isShowing())
						alertProg.dismiss();
					showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.codiciErrati),false);
					leggi.setText(getString(R.string.leggi));
					programma.setVisibility(View.VISIBLE);
					layoutProg.setVisibility(View.GONE);
					break;
				case 7:
					if(alertProg!=null && alertProg.isShowing())
						alertProg.dismiss();
					showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.remErrato),false);
					leggi.setText(getString(R.string.leggi));
					programma.setVisibility(View.VISIBLE);
					layoutProg.setVisibility(View.GONE);
					break;
				case 8:
					if(alertProg!=null && alertProg.isShowing())
						alertProg.dismiss();
					showAllertProg(ProgrammatoreActivity.this,getString(R.string.programmatore),getString(R.string.datiErr),false);
					leggi.setText(getString(R.string.leggi));
					programma.setVisibility(View.VISIBLE);
					layoutProg.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * Same two-press rule as the back button: the first press arms the flag for 2000 ms, and a
	 * second press within it leaves through the superclass.
	 */
	public void onBackPressed() {

		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(ProgrammatoreActivity.this, getString(R.string.back_press), Toast.LENGTH_SHORT).show();

		// Created in onBackPressed on the main thread, so the reset runs there along with the
		// other reads of the flag.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;
			}
		}, 2000);
	}

	@Override
	public void finish() {
		// Every close, including the back button's finish, plays the exit slide.
		super.finish();
		overridePendingTransitionExit();
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launch, including the grid's sub-screens, plays the enter slide.
		super.startActivity(intent);
		overridePendingTransitionEnter();
	}

	/**
	 * Overrides the pending Activity transition by performing the "Enter" animation.
	 */
	protected void overridePendingTransitionEnter() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Overrides the pending Activity transition by performing the "Exit" animation.
	 */
	protected void overridePendingTransitionExit() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
