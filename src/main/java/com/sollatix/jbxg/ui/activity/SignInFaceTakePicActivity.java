/*
 * Runs a face sign-in capture screen: a camera preview fills a SurfaceView, a guide square is
 * drawn over it, and a shot is rotated, scaled to screen size and cropped to a face region. When
 * the user confirms, the crop is encoded into a file under the app's files directory and posted
 * with a Base64 JSON of employee id and token plus its getMD5 value, and the decoded reply decides
 * which extras go back. Upload replies, request errors, cancellation and camera failure set result
 * code 141, while the back button sets 152. The camera is opened when the surface appears and
 * released when it goes or the activity is destroyed, and onPause closes the screen.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.TakeHeadBean;
import com.sollatix.jbxg.tools.DensityUtils;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.DrawImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 签到TakePicActivity.java
 */
@SuppressWarnings("deprecation")
public class SignInFaceTakePicActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relBack;
	private DrawImageView drawIV;
	private SurfaceView surfaceView;
	private ImageView takePic;
	private ImageView preViewPic;
	private Camera camera;
	private ImageView imgviewQieHuabn;
	private TextView takeCancle;

	private SurfaceHolder myHolder;
	
	/**
	 * The name is built once, when the screen is created, so every upload from this
	 * screen rewrites the same timestamped file. Two instances created in the same second get the
	 * same name. It lies in the app's own files (onCreate), where the app may write.
	 */
	private File tempFileFace;
	private Bitmap bitmap, rectBitmap;
	private TextView textName;
	/**
	 * Screen size in pixels read in onCreate. The captured photo is scaled to exactly this size
	 * before cropping, so the crop offsets given in dp line up with screen coordinates.
	 */
	private int widthPxiels;
	private int heightPixels;
	/**
	 * Upload size limit in KB, compared against byte count / 1024; a larger PNG is re-encoded as
	 * JPEG at falling quality until it fits.
	 */
	private int image_max_filesize = 2048;
	private RelativeLayout relativeMKLoad;  // 识别时遮罩层
	private TextView userImg;

//标记是否是预览拍摄中
	private boolean isPreview = false; 

	/**
	 * Only change() reads or writes this: 1 makes its next call look for a front-facing camera and
	 * set 0, any other value makes it look for a back-facing one and set 1.
	 */
	private int cameraPosition = 0;             //摄像头切换标记
	/**
	 * True while the front camera is open, which is the one surfaceCreated opens; each tap of the
	 * switch button flips it and reopens the other camera.
	 */
	private boolean takeFaceState = true;       // 判断切换前置还是后置摄像头
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tempFileFace = new File(getFilesDir(), getPhotoFileName());
		setContentView(R.layout.activity_signin_face_take_pic);
		relBack = (RelativeLayout) findViewById(R.id.relBack);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthPxiels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		initView();
		initListener();
		setBtnMyBack();
		setTitleName("手机签到");

	}

	protected void initView() {

		drawIV = (DrawImageView) findViewById(R.id.drawIV);
		relativeMKLoad = (RelativeLayout) findViewById(R.id.relativeMKLoad);
		takeCancle = (TextView) findViewById(R.id.takeCancle);
		textName = (TextView) findViewById(R.id.textName);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView_2);
		takePic = (ImageView) findViewById(R.id.take_pic);
		preViewPic = (ImageView) findViewById(R.id.pic_pre_view);
		imgviewQieHuabn = (ImageView) findViewById(R.id.imgviewQieHuabn);
		imgviewQieHuabn.setOnClickListener(this);
		takePic.setOnClickListener(this);
		userImg = (TextView) findViewById(R.id.userImg);
		userImg.setOnClickListener(this);
		takeCancle.setOnClickListener(this);
		//屏幕的长，宽
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
        //裁剪头像布局的宽，高
		faceHeight = faceWidth = screenWidth - DensityUtils.dp2px(this, 120);

		// The guide square is the screen width minus 120 dp on a side, e.g. 1080 px wide at
		// density 3 gives 1080 - 360 = 720 px; DrawImageView gets the same rect so the overlay
		// marks the face area.
		Rect referRect = createCenterScreenRect(faceWidth, faceHeight);
		drawIV.setCenterRect(referRect);
	}

	public void setBtnMyBack() {
		if(relBack == null)
			relBack = (RelativeLayout) findViewById(R.id.relBack);
		relBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("bitmap", null);
				bundle.putString("interface_id_photo", null);
				data.putExtras(bundle);       //设置返回的参数
				// Back returns code 152 with null "bitmap" and "interface_id_photo" extras, apart
				// from the 141 used by upload and camera-failure outcomes.
				setResult(152, data);
				finish();
			}

		});
	}

	private void initListener() {
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setFixedSize(176, 155);
		holder.setKeepScreenOn(true);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The camera is not opened here but in surfaceCreated, once the holder can show a preview.
		holder.addCallback(new TakePictureSurfaceCallback());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_pic:
			// Ignored until surfaceCreated has opened a camera; only the JPEG callback is passed,
			// the shutter and raw callbacks are null.
			if (camera != null) 
				camera.takePicture(null, null, new TakePictureCallback());
			break;
			
		case R.id.takeCancle:
			// The label reads 重拍 only after onPictureTaken; then this restores the capture
			// controls and restarts the preview the callback stopped. Otherwise the button just
			// closes the screen without setting a result.
			if(takeCancle.getText().equals("重拍")){
				userImg.setVisibility(View.GONE);
				imgviewQieHuabn.setVisibility(View.VISIBLE);
				takePic.setVisibility(View.VISIBLE);
				textName.setVisibility(View.VISIBLE);
				camera.stopPreview();
				camera.startPreview();
				isPreview = true;	
			}else{
				finish();
			}
			break;
			
		//签到	
		case R.id.userImg:
			// rectBitmap is set only by onPictureTaken, so sign-in needs a completed shot; the
			// overlay shown below is hidden again by each request callback.
			if(rectBitmap == null){
				builder.show("请先拍照", StrUtils.toast5Time);
				return;
			}
			if(!NetIsOK(this)){
				builder.show(StrUtils.netIsUnAvalible, StrUtils.toast5Time);
				return;
			}
			relativeMKLoad.setVisibility(View.VISIBLE);
			initData(rectBitmap);
			break;
		
		case R.id.imgviewQieHuabn:
			// Both branches release the open camera before opening the other, since a camera still
			// held cannot be opened again; myHolder saved in surfaceCreated is reused as the
			// display.
			if (takeFaceState) {
				takeFaceState = false;
				camera.stopPreview();
				camera.release(); 
				camera = null; //重新打开不同摄像头
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setJpegQuality(100);
				parameters.setPreviewSize(screenWidth, screenHeight);
				parameters.setPreviewFrameRate(5);
				parameters.setFocusMode("continuous-video");
				camera.cancelAutoFocus();
				camera.setDisplayOrientation(90);
				try {
					camera.setPreviewDisplay(myHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				camera.startPreview();
			} else {
				takeFaceState = true;
				camera.stopPreview();
				camera.release(); 
				camera = null; //重新打开不同摄像头
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setJpegQuality(100);
				parameters.setPreviewSize(screenWidth, screenHeight);
				parameters.setPreviewFrameRate(5);
				parameters.setFocusMode("continuous-video");
				camera.cancelAutoFocus();
				camera.setDisplayOrientation(90);
				try {
					camera.setPreviewDisplay(myHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				camera.startPreview();
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera if surfaceDestroyed has not already done so.
		if (camera != null) {
			camera.release(); 
			camera = null;
		}
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground closes the screen; the camera is then freed through
		// surfaceDestroyed or onDestroy.
		finish();
	}

	private final class TakePictureSurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Saved so the camera-switch code can attach a newly opened camera to the same
			// surface.
			myHolder = holder;
			try {
				// Opens the front camera when none is held; a camera still held is reused and only
				// reconfigured.
				if (camera == null) {
					Camera.getNumberOfCameras();
					camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				}
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPreviewSize(screenWidth, screenHeight);
				parameters.setFocusMode("continuous-video");
				// Turns the preview 90 degrees so a portrait screen shows it upright.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				// 相机打不开（被占用或没有权限）：返回并说明原因
				Intent data = new Intent();
				data.putExtra("msg", "相机打开失败");
				setResult(141, data);
				finish();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Frees the device whenever the surface goes away; nulling the field keeps onDestroy
			// from releasing it a second time.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}
											            

	Camera.Size previewSize;
	Camera.Size pictrueSize;
	private int screenWidth;
	private int screenHeight;
	private int faceWidth;

	private int faceHeight;

	/**
	 * Turns the JPEG shot into rectBitmap and moves the UI into confirm mode, where the capture
	 * and switch buttons hide and the sign-in and retake actions appear.
	 */
	private final class TakePictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// A null data leaves the previous bitmap in place; with data the preview is stopped so
			// the frozen frame stays until retake.
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				camera.stopPreview();  //关闭预览
				isPreview = false;
			}
			// 旋转未剪裁的图像。
			bitmap = rotateBitmapByDegree(bitmap, -90);
            //对bitmap进行缩放
			Matrix matrix = new Matrix();
			matrix.postRotate(0);
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			// Scaling to the screen's pixel size lets the dp offsets below address the picture as
			// they would the screen.
			scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,widthPxiels, heightPixels,true);
			// 把拍照下来的图像处理成需要的剪裁之后的图像。
			int startX = DensityUtils.dp2px(SignInFaceTakePicActivity.this, 70);
			int startY = DensityUtils.dp2px(SignInFaceTakePicActivity.this, 70);
			// The crop starts 70 dp in on each axis and is faceWidth wide and faceWidth + 50 dp
			// tall. At density 3 on a 1080 px screen the origin is (210, 210) and the size 720 x
			// 870, so the right edge is 930 and the bottom 1080; the region must lie inside the
			// scaled bitmap or createBitmap throws.
			rectBitmap = Bitmap.createBitmap(scaledBitmap, startX, startY, faceWidth,faceHeight + DensityUtils.dp2px(SignInFaceTakePicActivity.this, 50));
			preViewPic.setVisibility(View.GONE);
			surfaceView.setVisibility(View.VISIBLE);
			preViewPic.setImageBitmap(rectBitmap);
			userImg.setVisibility(View.VISIBLE);
			imgviewQieHuabn.setVisibility(View.GONE);
			takePic.setVisibility(View.GONE);
			textName.setVisibility(View.GONE);
			// The takeCancle handler checks this label to tell retake from cancel.
			takeCancle.setText("重拍");
		}
	}

	
	/**
	 * 上传头像到服务器
	 * Bitmap 图片
	 */
	@SuppressWarnings("all")
	private void initData(Bitmap icon) {
		try {

			// 压缩图片
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG ignores the quality value, so this first pass is lossless and only an oversized
			// PNG is re-encoded below.
			icon.compress(Bitmap.CompressFormat.PNG, 100, baos);

			if ((baos.toByteArray().length / 1024) > image_max_filesize) {// 图片大于2048k时进行压缩
				int options = 100;
				try {
					// Quality falls by 2 per pass starting at 98, e.g. a 3000 KB PNG is tried as
					// JPEG at 98, 96, ... until bytes / 1024 is at most 2048. Integer division
					// lets up to 2048 KB + 1023 bytes through.
					while ((baos.toByteArray().length / 1024) > image_max_filesize) { // 循环判断如果压缩后图片是否大于2048k,大于继续压缩

						baos.reset();// 重置baos即清空baos
						options -= 2;
						icon.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中（PNG不理会质量，故用JPEG）
					}
					FileOutputStream fos = new FileOutputStream(tempFileFace);
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
				} catch (Exception e) {

				}
			}

			// The uploaded file is the encoding above: the PNG, or the JPEG that fits the limit.
			FileOutputStream fos = null;
			try {
				// Each upload overwrites the same file; baos is closed in finally whether or not
				// the write succeeds.
				fos = new FileOutputStream(tempFileFace);
				fos.write(baos.toByteArray());
				fos.flush();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				try {
					baos.close();
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			Map<String, Object> senddata = new HashMap<>();
			senddata.put("employee_id", getUserEmployId());
			senddata.put("token", getUserToken());
			// The same JSON text is sent twice: Base64-encoded as "one" and as its getMD5 value as
			// "two".
			JSONObject jsonString = new JSONObject(senddata);
			RequestParams params = new RequestParams(StrUtils.StrUrl + "employee/faceValidatesign");
			params.addBodyParameter("one", Base64Encoder.encode(jsonString.toString().getBytes()));
			params.addBodyParameter("two", PubMethod.getMD5(jsonString.toString()));
			// The image goes as a file part from tempFileFace, so the file must be written before
			// this call.
			params.addBodyParameter("image", tempFileFace.getAbsoluteFile());

			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String arg0) {
					Log.i("senddataBean----", arg0);
					relativeMKLoad.setVisibility(View.GONE);
					// An empty or "null" body returns without setting a result, leaving the screen
					// open for another try.
					if (arg0 == null || arg0.equals("null") || arg0.equals(""))
						return;
					BaseBean bean = gson.fromJson(arg0, BaseBean.class);
					Log.i("senddataBean----", Base64Decoder.decode(bean.getOne()));
					// The reply wraps the payload: its "one" field is Base64-decoded, then parsed
					// as TakeHeadBean.
					TakeHeadBean object = gson.fromJson(Base64Decoder.decode(bean.getOne()), TakeHeadBean.class);

					// Success needs result 200, an info object and is_real() true; then both the
					// server photo location and the local file path are returned.
					if (object.getResult() == 200 && object.getInfo() != null && object.getInfo().is_real()) {
//					      头像识别成功,并且上传
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("imgs", object.getInfo().getPhoto());        // 照片在服务器上面的位置
						bundle.putString("bitmap", tempFileFace.getAbsolutePath());	// 本地图片的路径
						bundle.putString("result", object.getResult() + "");
						data.putExtras(bundle);
						setResult(141, data);
						finish();
					} else if (object.getInfo() != null && object.getInfo().getPhoto() != null) {
//						识别失败,只有照片
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("bitmap", null);
						bundle.putString("imgs", object.getInfo().getPhoto());	// 照片在服务器上面的位置
						bundle.putString("msg", object.getMsg());
						bundle.putString("result", object.getResult() + "");
						data.putExtras(bundle);
						setResult(141, data);
						finish();
					} else {
//						什么都没有
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("bitmap", null);
						bundle.putString("imgs", null);	
						bundle.putString("msg", object.getMsg());
						bundle.putString("result", object.getResult() + "");
						data.putExtras(bundle);
						setResult(141, data);
						finish();
					}

				}

				@Override
				public void onFinished() {
					// Hides the loading overlay however the request ended.
					relativeMKLoad.setVisibility(View.GONE);
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					// Request failures report result "error" with no photo.
					Log.i("ressssr----", arg0.toString());
					relativeMKLoad.setVisibility(View.GONE);
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("bitmap", null);
					bundle.putString("result", "error");				
					data.putExtras(bundle);
					setResult(141, data);
					finish();
				}

				@Override
				public void onCancelled(CancelledException arg0) {
					// Cancellation reports result "cancel" the same way.
					relativeMKLoad.setVisibility(View.GONE);
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("bitmap", null);
					bundle.putString("result", "cancel");					
					data.putExtras(bundle);
					setResult(141, data);
					finish();
				}

			});
		} finally {
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}

	
	/**
	 * 按角度旋转图片，旋转失败时返回原图
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// An OutOfMemoryError is swallowed, leaving returnBm null so the original bitmap comes
		// back unrotated.
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// createBitmap can hand back the source itself, so only a distinct input is recycled;
		// callers must use only the returned bitmap afterwards.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
	
	// 创建一个矩形
	private Rect createCenterScreenRect(int width, int height) {
		// Places the guide rect 60 dp from the left and 100 dp from the top; at density 3 with a
		// 720 px side this gives Rect(180, 300, 900, 1020). The bounds are also stored in
		// StrUtils' static fields.
		int x = DensityUtils.dp2px(this, 60);
		int y = DensityUtils.dp2px(this, 100);
		StrUtils.faceX = x;
		StrUtils.faceX0 = x + width;
		StrUtils.faceY = y;
		StrUtils.faceY0 = y + height;
		return new Rect(x, y, x + width, y + height);
	}
	
	//切换摄像头
	public void change(){
		 int cameraCount = 0;  
		//通过监测摄像头硬件的个数  
//	    切换摄像头必须建立在设备的硬件多于一个的前提上	 
		 Camera.CameraInfo cameraInfo = new Camera.CameraInfo();  
		 // Walks camera ids in order and switches to the first one facing the other way from what
		 // cameraPosition records; if none matches, the current camera stays open and the flag is
		 // unchanged.
		 cameraCount = Camera.getNumberOfCameras();        
		 for ( int i = 0; i < cameraCount; i++ ) {    
			 Camera.getCameraInfo( i, cameraInfo );      //从多个摄像头中选择
			     if ( cameraPosition == 1 ) {        //根据当前标记选择要切换到的摄像头
			         if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {          
			             //切换到前置      
			        	 camera.stopPreview();     // 关掉当前的预览       
			        	 camera.release();         // 不然被占用       
			        	 camera = null; //重新打开不同摄像头        
			        	 camera = Camera.open( i );  
			        	 try {       
			        		 camera.setPreviewDisplay( myHolder );       
			        		 } catch ( IOException e ) {          
			        			 e.printStackTrace();      
			        			 }       
			        	 camera.startPreview();        
			        	 cameraPosition = 0;        
			        	 break;   
			        	 }      
			         }else{    
			         if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {        
			         //切换到后置        
			        	 camera.stopPreview();//关掉当前的预览       
			        	 camera.release();    //不然被占用         
			        	 camera = null;         
			        	 camera = Camera.open( i );    //重新打开不同摄像头         
			        	 try {     
			        		     camera.setPreviewDisplay( myHolder );   
			        	 } catch ( IOException e ) {    
			        		     e.printStackTrace();   } 
			        	 camera.startPreview();           
			        	 cameraPosition = 1;          
			        	 break;        
			         }      
			     }  
		 }
	}
}
