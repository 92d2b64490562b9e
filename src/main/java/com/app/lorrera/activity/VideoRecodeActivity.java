/*
 * Records a short video with the device camera and passes the file to the upload screen. The
 * camera, front or back according to the "isFrontCameraSelect" extra, is opened in onCreate, and
 * its preview is set up whenever the surface reports a size. The record button toggles between two
 * methods. startRecording unlocks the camera, configures a MediaRecorder and starts a seconds
 * counter on the handler. stopRecording stops the recorder, releases the camera and opens
 * UploadResumeVideoActivity with the file path and the counted seconds. Switching camera restarts
 * the activity with the opposite flag, and onPause always releases everything and finishes.
 */
package com.app.lorrera.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频录制
 */

public class VideoRecodeActivity extends BaseActivity implements MediaRecorder.OnInfoListener, SurfaceHolder.Callback,PermissionHelper.PermissionCallback{
	private MediaRecorder mediaRecorder;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Read once from the first opened camera and reused for preview and recording sizes; set back
	 * to null when the camera is released.
	 */
	@SuppressWarnings("deprecation")
	private Camera.Parameters cameraParams;

	private boolean useFrontCamera=false;
	/**
	 * True only between a successful mediaRecorder.start() and stopRecording; the record button
	 * uses it to choose between start and stop.
	 */
	private boolean isRecording=false;
	/**
	 * Lets surfaceChanged stop a running preview before changing parameters.
	 */
	private boolean isPreviewing=false;
	private String videoPath;

	/**
	 * Counts timer ticks rather than measured elapsed time; it is sent to the upload screen as the
	 * video length.
	 */
	private int recordSeconds=0;
	private TextView timeText;
	private ImageView recordButton;
	private ImageView switchCameraButton;

	private Runnable timerTask=new Runnable() {
		@Override
		public void run() {
			updateTimer();
		}
	};
	/**
	 * The callback handles no messages; the handler is used only to post timerTask.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_recode);

		initViews();
		initData();
	}

	private void initViews(){
		surfaceView=(SurfaceView) findViewById(R.id.surfaceView);
		timeText=(TextView) findView(R.id.tv_recordTime);
		recordButton=(ImageView) findView(R.id.iv_record);
		recordButton.setOnClickListener(this);
		switchCameraButton=(ImageView) findView(R.id.iv_changeCamera);
		switchCameraButton.setOnClickListener(this);
	}
	
	private void initData(){
		useFrontCamera=getIntent().getBooleanExtra("isFrontCameraSelect",false);
		// Opened before the surface callback is added, so camera and cameraParams exist when
		// surfaceChanged first runs.
		openCamera();
		
		// The path joins the video directory, the user id and the current time in milliseconds, so
		// each session writes a new file.
		videoPath= AppPaths.videoDir+CommonUtils.getUserId()+System.currentTimeMillis()+".mp4";
		surfaceHolder=surfaceView.getHolder();
		// Removing first keeps this activity from being registered twice on the holder.
		surfaceHolder.removeCallback(this);
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_changeCamera://切换摄像头
			switchCamera();
			break;
			
		case R.id.iv_record://录制
			if(isRecording){
				stopRecording();
			}else{
				startRecording();
			}
			break;
		}
		super.onClick(v);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try{
			// Parameters such as the preview size are changed only while the preview is stopped.
			if(isPreviewing){
				camera.stopPreview();
				camera.setPreviewCallback(null);
			}
			
			// Picks the supported preview size nearest to the surface's own width and height.
			Map<String,Integer> size=getOptimalSize(cameraParams.getSupportedPreviewSizes(),width,height);
			cameraParams.setPreviewSize(size.get("width"),size.get("height"));
			cameraParams.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(cameraParams);
			
			// The focus mode is set in its own try, so a camera that rejects it still keeps the
			// preview size and starts previewing.
			try{
				cameraParams.setFocusMode("continuous-video");
				camera.setParameters(cameraParams);
			}catch(Exception e){
				e.getLocalizedMessage();
			}

			int rotateDegree=getDisplayRotation();
			camera.setDisplayOrientation(rotateDegree);
			
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.cancelAutoFocus();
			
			isPreviewing=true;
		}catch(Exception e){
			// A failure leaves isPreviewing false, so the next surfaceChanged doesn't stop a
			// preview that never started.
			isPreviewing=false;
			e.getLocalizedMessage();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}

	@Override
	public void onInfo(MediaRecorder mr, int what,int extra) {
		switch(what){
		case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
			
			break;
			
		// Fires when the 20-second limit set in prepareRecorder is reached; stopping here also
		// opens the upload screen.
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			stopRecording();
			break;
		}
	}
	
	/**
	 * 打开摄像头
	 */
	@SuppressWarnings("deprecation")
	public void openCamera() {
		try{
			if(useFrontCamera){//打开前置摄像头
				// Without a front camera this returns with camera still null.
				if(!hasFrontCamera()){
					return;
				}

				camera=Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				useFrontCamera=true;
			}else{
				camera=Camera.open(0);
			}
			
			// Parameters are read only on the first open; releaseCamera clears them, so a reopened
			// camera reads fresh ones.
			if(camera!=null&&cameraParams==null){
				cameraParams=camera.getParameters();
			}
		}catch(Exception e){
			String err=e.getLocalizedMessage();
			// Only this message brings up the settings dialog, with request code 2306; other
			// errors on open are swallowed.
			if(!TextUtils.isEmpty(err)&&err.contains("Fail to connect to camera service")){
				PermissionHelper.getInstance().showSettingsDialog(this,getResources().getString(R.string.request_camera_setting),2306);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private boolean hasFrontCamera(){
		boolean flag=false;
		// Stops at the first front-facing camera found.
		for(int i=0;i<Camera.getNumberOfCameras();i++){
			Camera.CameraInfo info=new Camera.CameraInfo();
			Camera.getCameraInfo(i,info);
			if(info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
				flag=true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 切换摄像头
	 */
	private void switchCamera(){
		// Cameras are not swapped in place: a new instance of this activity opens with the
		// opposite flag, and this one finishes, releasing its camera through onPause.
		Intent intent=new Intent(this,VideoRecodeActivity.class);
		intent.putExtra("isFrontCameraSelect",!useFrontCamera);
		startActivity(intent);
		finish();
	}
	
	public int getDisplayRotation() {
		WindowManager windowManager=(WindowManager) getSystemService(WINDOW_SERVICE);
		int rotation=windowManager.getDefaultDisplay().getRotation();
		// getRotation returns 0 to 3, so this gives 0, 90, 180 or 270 degrees.
		rotation=rotation*90;

		int rotateDegree;
		if(useFrontCamera){
			// The front camera's result is mirrored. Example: sensor orientation 270 with display
			// rotation 0 gives (270+0)%360=270, then (360-270)%360=90.
			rotateDegree=(getCameraOrientation()+rotation)%360;
			rotateDegree=(360-rotateDegree)%360;
		}else{
			// Example: back sensor orientation 90 with display rotation 90 gives
			// (90-90+360)%360=0.
			rotateDegree=(getCameraOrientation()-rotation+360)%360;
		}
		return rotateDegree;
	}
	
	@SuppressWarnings("deprecation")
	public int getCameraOrientation(){
		Camera.CameraInfo info=new Camera.CameraInfo();
		// Uses the first camera whose facing matches useFrontCamera, which need not be the id that
		// was opened.
		Camera.getCameraInfo(findCameraId(), info);
		return info.orientation;
	}

    private int findCameraId() {
        // Stays -1 when no camera has the wanted facing.
        int cameraId = -1;
        int numOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == getTargetCameraFacing()) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }
    
    private int getTargetCameraFacing() {
    	return (useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
    }
    
    @SuppressWarnings("deprecation")
	public Map<String,Integer> getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        // Sizes whose width/height ratio differs from w/h by more than 0.1 are skipped, and among
        // the rest the nearest height wins. Example: for 1280x720 (ratio about 1.78), 640x480
        // (1.33) is skipped, and between 1920x1080 (height off by 360) and 1280x720 (off by 0) the
        // latter wins.
        double aspectTolerance=0.1;
        double targetRatio=(double) w / h;
        if(sizes==null) return null;

        Camera.Size optimalSize=null;
        double minDiff=Double.MAX_VALUE;

        for(Camera.Size size : sizes){
            double ratio=(double) size.width / size.height;
            if(Math.abs(ratio - targetRatio)>aspectTolerance)  continue;
            if(Math.abs(size.height - h)<minDiff) {
                optimalSize=size;
                minDiff=Math.abs(size.height - h);
            }
        }

        // If no size has a close enough ratio, the nearest height is chosen whatever its ratio.
        if(optimalSize == null) {
            minDiff=Double.MAX_VALUE;
            for(Camera.Size size : sizes) {
                if(Math.abs(size.height - h)<minDiff) {
                    optimalSize=size;
                    minDiff=Math.abs(size.height - h);
                }
            }
        }
        
		Map<String,Integer> map=new HashMap<String, Integer>();
		map.put("width", optimalSize.width);
		map.put("height", optimalSize.height);
        return map;
    }
	
	protected void startRecording() {
		try{
			// isRecording stays false until start succeeds, so a failure leaves the button in
			// start mode.
			recordSeconds=0;
			isRecording=false;
			// The camera must be unlocked so that MediaRecorder can take it over through
			// setCamera.
			camera.unlock();

			switchCameraButton.setVisibility(View.GONE);
			if(mediaRecorder==null){
				mediaRecorder = new MediaRecorder();
			}
			prepareRecorder();

			mediaRecorder.prepare();
			mediaRecorder.start();

			isRecording=true;
			recordButton.setImageDrawable(getResources().getDrawable(R.mipmap.shot_end_icon));
			// The first tick comes after 1.5 seconds; after that updateTimer reschedules itself
			// every second.
			handler.postDelayed(timerTask,1500);
		}catch(Exception e){
			e.getLocalizedMessage();
			String err=e.getLocalizedMessage();
			// Only errors whose message mentions setAudioSource, "failed" or Permission release
			// the camera, show the permission message and close the screen; other errors are
			// swallowed.
			if(!TextUtils.isEmpty(err)&&(err.contains("setAudioSource")||err.contains("failed")||err.contains("Permission"))){//录音失败
                releaseCamera();
				ToastUtils.showToast(getResources().getString(R.string.stop_recode_video_permission_msg));
                finish();
            }
		}
	}

	public void stopRecording(){
		try{
			// The UI is reset even when nothing is recording, so onPause can call this whenever a
			// recorder exists.
			recordButton.setImageDrawable(getResources().getDrawable(R.mipmap.shot_start_icon));
			handler.removeCallbacks(timerTask);
			switchCameraButton.setVisibility(View.VISIBLE);

			if(!isRecording){
				return;
			}
			isRecording=false;
			// The camera is released right after the stop, so the upload screen starts with the
			// camera free.
			mediaRecorder.stop();
			releaseCamera();
			
			Intent intent=new Intent(this, UploadResumeVideoActivity.class);
			intent.putExtra("videoUrl",videoPath);
			// recordSeconds is passed as text.
			intent.putExtra("videoTime",String.valueOf(recordSeconds));
			startActivity(intent);
			
			finish();
		}catch(RuntimeException e){
			e.getLocalizedMessage();
		}
	}

	private void updateTimer() {
		recordSeconds++;
		// Pads single digits: 5 shows "00:05" and 12 shows "00:12".
		if(recordSeconds<10){
			timeText.setText("00:0"+recordSeconds);
		}else{
			timeText.setText("00:"+recordSeconds);
		}

		// Reposts itself until stopRecording removes the callback.
		handler.postDelayed(timerTask,1000);
	}

	@SuppressWarnings("deprecation")
	private void prepareRecorder() throws Exception{
		// The order follows MediaRecorder's setup sequence: the camera and both sources before
		// setProfile, and setProfile before the output file and prepare.
		mediaRecorder.setCamera(camera);
		
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// The profile supplies base settings; the format, frame size, bitrate and codecs are then
		// overwritten.
		CamcorderProfile profile=getCamcorderProfile();
		profile.fileFormat=MediaRecorder.OutputFormat.MPEG_4;
		List<Camera.Size> previewSizes=getSupportedSizes(Build.VERSION.SDK_INT);
		// The frame size is the supported video size closest to 1280x720 under the rule in
		// getOptimalSize.
		Map<String,Integer> sizes=getOptimalSize(previewSizes,1280,720);
		profile.videoFrameWidth=sizes.get("width");
		profile.videoFrameHeight=sizes.get("height");
		// 1024*1024 gives 1,048,576 bits per second.
		profile.videoBitRate=1024*1024;
		profile.audioCodec=MediaRecorder.AudioEncoder.AAC;
		profile.videoCodec=MediaRecorder.VideoEncoder.H264;
		mediaRecorder.setProfile(profile);

		// 20000 milliseconds is 20 seconds; after that onInfo receives MAX_DURATION_REACHED.
		mediaRecorder.setMaxDuration(20*1000);
		mediaRecorder.setOutputFile(videoPath);

		int rotateDegree=getDisplayRotation();
		// The front camera always gets a 270-degree hint; the back camera follows
		// getDisplayRotation.
		if(useFrontCamera){
			mediaRecorder.setOrientationHint(90+180);
		}else{
			mediaRecorder.setOrientationHint(rotateDegree);
		}
		mediaRecorder.setOnInfoListener(this);
	}
	
	public CamcorderProfile getCamcorderProfile() {
		// Below API 11 the default profile is used; otherwise 720P is tried first, then 480P, then
		// the default.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			return getDefaultProfile();
		}else{
			if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)){
				return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
			}else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)){
				return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			}
			return getDefaultProfile();
		}
	}
	
	private CamcorderProfile getDefaultProfile(){
		// Tries high quality, then low; if neither exists, the exception goes to startRecording's
		// catch.
		CamcorderProfile camcorderProfile=CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		if(camcorderProfile!=null) {
			return camcorderProfile;
		}
		
		camcorderProfile=CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		if(camcorderProfile!=null) {
			return camcorderProfile;
		}
		
		throw new RuntimeException("No quality level found");
	}

	@SuppressWarnings("deprecation")
	protected List<Camera.Size> getSupportedSizes(int mode){
		// mode is the SDK level passed by prepareRecorder. getSupportedVideoSizes, used from API
		// 11 on, returns null when the camera has no separate video sizes, so the preview sizes
		// are used then.
		if(mode<11){
			return cameraParams.getSupportedPreviewSizes();
		}else{
			if(cameraParams.getSupportedVideoSizes()!=null){
				return cameraParams.getSupportedVideoSizes();
            }else{
            	return cameraParams.getSupportedPreviewSizes();
            }
        }
    }

	private void releaseCamera() {
		// The preview is stopped before release, and camera and cameraParams are cleared so that a
		// later openCamera rebuilds both.
		if(camera!=null){
			camera.stopPreview();
			camera.setPreviewCallback(null);
			isPreviewing=false;
			
			camera.release();
			camera=null;
			cameraParams=null;
		}

		if(mediaRecorder!=null){
			mediaRecorder.release();
			mediaRecorder=null;
		}
	}

	@Override
	protected void onPause() {
		// A recorder exists once startRecording has created one; stopRecording returns early if it
		// is no longer recording.
		if(mediaRecorder!=null){
			stopRecording();
		}

		// Leaving the screen always ends the session: the camera and recorder are released and the
		// activity closes.
		releaseCamera();
        finish();
        
        super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPermissionResult(Object obj, List<String> permissions, boolean isShowSetting) {
		if(AndPermission.hasPermission(CommonUtils.getContext(obj),permissions)){
			if(isShowSetting){
				for(String permission : permissions){
					if(permission.equals(Manifest.permission.RECORD_AUDIO)){

					}
				}
			}
		}
	}
}
