package com.dradeno.postgps.picture;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * @ClassName: PicService
 * @Description: 图片服务层
 */ 
public class PicService {
	
   private PicHelper picHelper=null;
	
   public PicService(Context ctx){
	   // Creates the folder and briefly opens the camera. With no camera a toast shows and all
	   // sizes stay 0.
	   picHelper=new PicHelper(ctx);
	   picHelper.initPicDir();
	   picHelper.initCameraParams();
   }

	/**
	 * 获取相机参数
	 */
	public PicHelper.CameraParams CameraParams(){
		return picHelper.cameraParams;
	}
	
    /**
     * 获取主文件夹
     * @return
     */
    public String getMainDirPath(){
    	// Cuts at the first "/pic/", so ".../_glc/pic/" gives ".../_glc". initPicDir puts "/pic/"
    	// in every path it sets.
    	return picHelper.PicDirPath.substring(0, picHelper.PicDirPath.indexOf("/pic/"));
    }
    
	/**
	 * 获取图片路径
	 * @param n_fldh
	 * @param n_cjdlx
	 * @param n_cjddh
	 * @return
	 */
	public String getPicPath(int n_fldh,int n_cjdlx,String n_cjddh){	
		// getPicName's result inside the picture folder, e.g. 3, 1, "A7" gives "3,1,A7.jpg". The
		// .jpg suffix means these are counted, cleaned and zipped.
		return picHelper.PicDirPath+n_fldh+","+n_cjdlx+","+n_cjddh+picHelper.Suffix;
	}	
	
	/**
	 * 获取图片文件名称
	 * @param n_fldh
	 * @param n_cjdlx
	 * @param n_cjddh
	 * @return
	 */
	public String getPicName(int n_fldh,int n_cjdlx,String n_cjddh){		
		return n_fldh+","+n_cjdlx+","+n_cjddh+picHelper.Suffix;
	}	
	
	/**
	 * 判断图片是否存在
	 * @param picPath
	 * @return
	 */
	public boolean existsPic(String picPath){
		return picHelper.existsPic(picPath);
	}
	
	/**
	 * 删除图片
	 * @param picPath
	 * @return
	 */
	public boolean delPic(String picPath){
		return picHelper.delPic(picPath);
	}
	
	/**
	 * 清理文件夹所有图片
	 * @return
	 */
	public boolean cleanPic(){
		return picHelper.cleanPic();
	}
	
	/**
	 * 显示图片
	 * @param picPath
	 * @return
	 */
	public Bitmap getPic(String picPath){
		return picHelper.getPic(picPath);
	}
	
	/**
	 * 保存图片
	 * @param picPath
	 * @param btmap
	 * @return
	 */
	public boolean savePic(String picPath,Bitmap btmap){	
		return picHelper.savePic(picPath, btmap);			
	}
	
	/**
	 * 下载网络图片
	 * @return
	 */
	public Bitmap getUrlPic(String urlpath){
		return picHelper.getUrlPic(urlpath);		
	}
	
	/**
	 * 获取本地图片数量
	 * @return
	 */
	public int getLocalPicCount(){
		return picHelper.getLocalPicCount();
	}
	
	/**
	 * 打包本地图片
	 * @return
	 */
	public boolean zipLocalPic(){
		return picHelper.zipLocalPic();
	}
	
	/**
	 * 返回压缩包路径
	 * @return
	 */
	public String getPicZipPath(){
		return picHelper.PicZipPath;
	}
}
