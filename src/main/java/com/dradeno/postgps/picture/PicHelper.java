/*
 * Manages the app's photo files and camera sizes. initPicDir picks a storage folder and fills
 * PicDirPath, TmpPicPath and PicZipPath, which cleanPic, getLocalPicCount and zipLocalPic later
 * read, so it must run before them. initCameraParams opens the camera once to record preview and
 * picture sizes in cameraParams. Bitmaps are saved as JPEG re-encoded toward 100 KB, read back
 * from disk or fetched by HTTP GET, and .jpg files are matched through FileNameSelector.
 */
package com.dradeno.postgps.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.util.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * @ClassName: PicHelper
 * @Description: 图片帮助类
 */ 
public class PicHelper {

	private final Context mCtx;
	//图片后缀名
	public final String Suffix=".jpg";
	//图片目录
	public String PicDirPath="";
	
	//一个临时存放拍摄图片的路径，没有命名规则
	public String TmpPicPath="";
	
	//压缩包存储路径
	public String PicZipPath="";
	

	public PicHelper(Context ctx){
		// The context is kept for the internal files directory, the window service and the
		// no-camera Toast.
		mCtx=ctx;
	}
	
	//【1】创建图片文件夹
	/**
	 * 创建保存图片的文件夹
	 */
	public boolean initPicDir(){		
	    // With external storage mounted, the folder goes under its root; otherwise it goes under
	    // the app's private files directory.
	    boolean hasSDcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
	    if (hasSDcard) {  
	        //外部存储卡--------------------------------------------	
	    	//获取sdcard/extra_sd根目录
	    	boolean isExtraSd=false;
	    	File sdcardFile=Environment.getExternalStorageDirectory();
	    	String[] sdcardChildNames=sdcardFile.list();
	    	// An "extra_sd" child of the storage root is preferred, giving
	    	// <root>/extra_sd/_glc/pic/; without one the loop ends with isExtraSd false and
	    	// <root>/_glc/pic/ is used.
	    	for(String childFolderName:sdcardChildNames){
	    		if("extra_sd".equals(childFolderName)){
	    			isExtraSd=true;
	    			PicDirPath=sdcardFile.getAbsolutePath()+"/extra_sd/_glc/pic/";
					TmpPicPath=PicDirPath+"tmpPic"+Suffix;
					PicZipPath=PicDirPath+"pic.zip";
					break;
	    		}	    		
	    	}
	    	if(!isExtraSd){
	    		//在根目录建立_glc目录
		    	PicDirPath=sdcardFile.getAbsolutePath()+"/_glc/pic/";
		    	TmpPicPath=PicDirPath+"tmpPic"+Suffix;
		    	PicZipPath=PicDirPath+"pic.zip";
	    	}
	    } else {
	    	//内部存储卡--------------------------------------------
	    	PicDirPath=mCtx.getFilesDir().getPath()+"/pic/";
	    	TmpPicPath=PicDirPath+"tmpPic"+Suffix;
	    	PicZipPath=PicDirPath+"pic.zip";
	    }
	    
		File picDirFile = new File(PicDirPath);
		// mkdirs also creates missing parents; on false the path fields are already set but the
		// folder does not exist.
		return picDirFile.exists()?true:picDirFile.mkdirs();			
	}
	
	/**
	 * Stays null until initCameraParams runs.
	 */
	public CameraParams cameraParams=null;

	/**
	 * @ClassName: CameraParams
	 * @Description: 拍摄图片的参数类
	 */ 
	public class CameraParams{
		
		//摄像头的个数
		public  int CameraNumber=0;
		//系统默认图片宽度
		public  int PreviewWidth=0;
		//系统默认图片高度
		public  int PreviewHeight=0;
		//系统支持最大图片宽度
		public  int PictureWidth=0;
		//系统支持最大图片高度
		public  int PictureHeight=0;

		public  String  FlashMode="auto";

		public  String  FocusMode="auto";

	}
	
	public void initCameraParams(){
		cameraParams=new CameraParams();
        cameraParams.CameraNumber=Camera.getNumberOfCameras();
        if(cameraParams.CameraNumber>0){
			// open() gives the first back-facing camera, or null where the cameras all face
			// front; then the first camera is opened.
			Camera mcamera=Camera.open();
			if(mcamera==null){
				mcamera=Camera.open(0);
			}
			Camera.Parameters parameters = mcamera.getParameters();  

			WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);  
			Display display = wm.getDefaultDisplay();  

			// 系统支持的预览大小
			List<Camera.Size> listPreviewSize=parameters.getSupportedPreviewSizes();
			// Keeps the widest preview size that fits the display width, with its own height, so
			// list order does not matter. Example: widths 640, 1280, 1920 on a 1080-pixel display
			// give 640; if none fits, both stay 0.
			for(Camera.Size item:listPreviewSize){
				if(item.width>cameraParams.PreviewWidth && item.width<=display.getWidth()){
					cameraParams.PreviewWidth=item.width;
					cameraParams.PreviewHeight=item.height;
				}
			}

			// 系统支持的图片大小
			List<Camera.Size> listPictureSize=parameters.getSupportedPictureSizes();
			for(Camera.Size item:listPictureSize){
				// Same search capped at MAX_PIC_WIDTH: widths 800, 1024, 1600 give 1024.
				if(item.width>cameraParams.PictureWidth&& item.width<=MAX_PIC_WIDTH){
					cameraParams.PictureWidth=item.width;
					cameraParams.PictureHeight=item.height;
				}
			}			
			
			// Released right after reading so the camera can be opened again for capture.
			mcamera.release();
        }
        else {
        	//提示没有摄像头
        	Toast.makeText(mCtx,R.string.noCamera,Toast.LENGTH_LONG).show();  
        }
	}
	//最大的拍摄图像宽度,据此查询拍摄最大宽度
	public final int MAX_PIC_WIDTH=1024;
	//最大的拍摄图像高度
	public final int MAX_PIC_HEIGHT=768;
	
	/**
	 * 判断图片是否存在
	 * @param picPath
	 * @return
	 */
	public boolean existsPic(String picPath){
		File file =new File(picPath);
		return file.exists();
	}
	
	/**
	 * 删除图片
	 * @param picPath
	 * @return
	 */
	public boolean delPic(String picPath){
		File file =new File(picPath);		
		// A path with no file counts as deleted and returns true.
		return file.exists()?file.delete():true;
	}
	
	/**
	 * 清理文件夹所有图片
	 * @return
	 */
	public boolean cleanPic(){
		boolean isDel=false;
		File dir =new File(PicDirPath);
		if(dir.exists()&&dir.isDirectory()){
			// Matches names ending in ".jpg" with that exact case, so tmpPic.jpg is deleted too
			// while pic.zip is kept.
			FileNameSelector flt=new FileNameSelector("jpg");
			File[] fcs=dir.listFiles(flt);
			for(File item:fcs){
				item.delete();
			}
			// True whenever the folder exists, whatever each delete returned.
			isDel=true;
		}
		return isDel;
	}
	
	/**
	 * 显示图片
	 * @param picPath
	 * @return
	 */
	public Bitmap getPic(String picPath){
		Bitmap btmap=null;

		if(existsPic(picPath)){
			// decodeFile gives null for data it cannot decode, so callers see null both for a
			// missing file and for an unreadable one.
			btmap=BitmapFactory.decodeFile(picPath);
		}	
		
		return btmap;
	}
	
	/**
	 * 保存图片
	 * @param picPath
	 * @param btmap
	 * @return
	 */
	public boolean savePic(String picPath,Bitmap btmap){
		boolean isSuccess=false;
		FileOutputStream fos=null;
		ByteArrayOutputStream  baos=null;
		try {		
			// 100 is the KB target passed to compressImage, so a large bitmap may be stored at
			// lower JPEG quality.
			baos= compressImage(btmap, 100);
			
			File file = new File(picPath);
			if(!file.exists()){
				file.createNewFile();
			} 
			// FileOutputStream replaces any earlier content of the file.
			fos= new FileOutputStream(file);			
			fos.write(baos.toByteArray());
			fos.flush();
			// Reached only when the write and flush finished without an IOException.
			isSuccess=true;
		} catch (IOException e) {
			e.printStackTrace();

		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(baos != null){
				try {
					baos.close(); 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	

		return isSuccess;
	}

	/**
	 * Starts at JPEG quality 90 and re-encodes 10 lower each pass (90, 80, 70...) until the size
	 * in whole KB is at most maxKB, or quality 0 is reached. Integer division means 102,399 bytes
	 * counts as 99 KB and ends the loop.
	 */
	public ByteArrayOutputStream  compressImage(Bitmap btmap,int maxKB) {    

		ByteArrayOutputStream  baos=new ByteArrayOutputStream(); 
		baos = new ByteArrayOutputStream();      
		int options = 90;                                      
		btmap.compress(Bitmap.CompressFormat.JPEG, options, baos); 

		// 循环判断如果压缩后图片是否大于maxKB,大于继续压缩         
		while (baos.toByteArray().length / 1024 > maxKB && options > 0) {   
			// 重置baos即清空baos            
			baos.reset();     
			//每次都减少10            
			options -= 10;                                         
			btmap.compress(Bitmap.CompressFormat.JPEG, options, baos);                                                                     
		} 

		return baos;
	} 

	/**
	 * 计算缩略图 
	 */              
	public int calculateInSampleSize(      
			int width, int height, int reqWidth, int reqHeight) {    

		// 源图片的高度和宽度    
		final int srcHeight = height;      
		final int srcWidth = width;      
		// 计算出实际宽高和目标宽高的比率    
		int inSampleSize = 1;      

		// When both sides already fit the request the factor stays 1, meaning no downscaling.
		if (srcHeight > reqHeight || srcWidth > reqWidth) {    

			float heightRatio = (float) srcHeight / (float) reqHeight;  

			float widthRatio = (float) srcWidth / (float) reqWidth;  
			//选择长宽比最大的比例作为inSampleSize的比例 
			float ratio;
			// The larger ratio is used so both sides end up within the request.
			if (widthRatio > heightRatio){
				ratio = widthRatio;                                 
			} else {
				ratio = heightRatio;                                       
			}

			// Below 3 the ratio is truncated to 1 or 2; 3 up to 6.5 gives 4; 6.5 up to 8 gives 8;
			// 8 and above is truncated. Example: 3000x2000 to 1024x768 gives ratios 2.93 and 2.60,
			// so 2; 4000x3000 gives 3.91, so 4.
			if( ratio < 3 ) {
				inSampleSize = (int)ratio;
			}else if(ratio< 6.5){
				inSampleSize = 4;
			}else if( ratio < 8 ) {
				inSampleSize = 8;
			}else {

				inSampleSize = (int)ratio;
			}
		}     

		return inSampleSize;    
	}  

	/**
	 * 下载网络图片
	 * @param urlpath
	 * @return
	 */
	public Bitmap getUrlPic(String urlpath){
		Bitmap btmap=null;

		byte[] data=null;  
		HttpURLConnection conn = null;
		try {  
			URL url = new URL(urlpath);  
			conn = (HttpURLConnection) url.openConnection();   
			// Connect timeout of 60 seconds.
			conn.setConnectTimeout(60 * 1000);    
			conn.setRequestMethod("GET");     
			InputStream inStream = conn.getInputStream(); 
			// Only a 200 response is read; any other status leaves data null and the method
			// returns null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){     
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
				byte[] buffer = new byte[1024];   
				int len = 0; 
				// 使用一个输入流从buffer里把数据读取出来  
				while( (len=inStream.read(buffer)) != -1){  
					// 用输出流往buffer里写入数据，中间参数代表从哪个位置开始读，len代表读取的长度  
					outStream.write(buffer, 0, len);  
				}  
				// 关闭输出流  
				outStream.close(); 
				// 关闭输入流  
				inStream.close(); 
				// 把outStream里的数据写入内存  
				data = outStream.toByteArray();
			}                
		} catch (Exception e) { 
			// Any failure is printed and swallowed, so a null result is the only sign of it.
			e.printStackTrace(); 
		} finally {
			// Also closes the input stream that a non-200 status or a read error left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
		if(null!=data){  
			// decodeByteArray returns null when the bytes are not a decodable image.
			btmap = BitmapFactory.decodeByteArray(data, 0, data.length); 
		}

		return btmap;
	} 
	
	/**
	 * @ClassName: FileNameSelector
	 * @Description: 定义一个文件过滤类，实现FilenameFilter接口
	 */ 
	public class FileNameSelector implements FilenameFilter {
		private String extension = "."; 

		//构造函数，接收用户传来的文件后缀名
		public FileNameSelector(String fileExtensionNoDot) {
			// The dot is prepended here, so callers pass "jpg" and the filter tests for ".jpg".
			extension += fileExtensionNoDot;
		} 

		//重写该方法，判断须获取哪些文件名
		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith(extension);
		}
	}
	
	/**
	 * @Function: getLocalPicCount
	 * @Description: 获取本地图片数量
	 */
	public int getLocalPicCount() {
		File picdir = new File(PicDirPath);
		if(picdir.exists()){
			FileNameSelector flt=new FileNameSelector("jpg");
			String[] fcs=picdir.list(flt);
			// Counts every .jpg, including tmpPic.jpg when present.
			return fcs.length;
		}else{
			// -1 separates a missing folder from an empty one, which gives 0.
			return -1;
		}		
	}
	
	/**
	 * @Function: zipLocalPic
	 * @Description: 打包图片
	 */
	public boolean zipLocalPic(){
		boolean result=false;
		try {			
			File sourceDir = new File(PicDirPath);
			if(sourceDir.exists()){
				File zipFile=new File(PicZipPath);
				if(!zipFile.exists()){
					// The zip file is created empty first when absent, before the .jpg list is
					// handed to ZipUtil.
					zipFile.createNewFile();
				}
				//文件压缩
				FileNameSelector flt=new FileNameSelector("jpg");
				File[] fcs=sourceDir.listFiles(flt);
				List<File> listFiles= Arrays.asList(fcs);
				ZipUtil.zipFiles(listFiles, zipFile);
			}
			// Also true when the folder is missing and nothing was packed; only an IOException
			// yields false.
			result=true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
