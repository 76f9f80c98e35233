/*
 * Static and instance helpers for file work, mostly on external storage. They create files and
 * directories, copy streams into files, read files as UTF-8 text, delete recursively, format byte
 * counts and run chmod through ProcessBuilder. Every stream copy reads through a fixed buffer
 * until read returns -1. Most helpers pass IOException on to the caller, while write2SDFromInput,
 * delFile and exec catch and log it.
 */
package com.veltanix.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils{
	/**
	 * Null until getSDPATH fills it, so createSDDir may print null.
	 */
	public static String SDPATH; 
	private String SD_PATH;
	public  String getSD_PATH() { 
		return SD_PATH; 
	} 

	/**
	 * SD_PATH always ends with "/", so a file name can be added straight to it.
	 */
	public FileUtils() { 
		//得到当前外部存储设备的目录
		SD_PATH = Environment.getExternalStorageDirectory()+"/"; 
	} 

	/** 
	 * 在SD卡上创建文件 
	 *  
	 * @throws IOException 
	 */ 
	public static File createSDFile(String fileName) throws IOException{ 
		File file = new File(fileName); 
		// createNewFile returns false for an existing file, and that result is ignored, so the
		// existing file is returned as it is. The parent directory must already exist.
		file.createNewFile(); 
		return file; 
	}

	/**
	 * 创建目录（含父目录）
	 *  */
	public static File createSDDirALL( String dirName){ 
		File dir = new File(dirName); 
		System.out.println("-----------路径"+dir.getAbsolutePath().toString());
		dir.mkdirs(); 
		return dir; 
	} 

	/** 
	 * 在SD卡上创建目录 
	 *  
	 * @param dirName 
	 */ 
	public static File createSDDir( String dirName){ 
		File dir = new File(dirName); 
		System.out.println("-------SDPATH--------"+SDPATH);
		System.out.println("-----------路径"+dir.getAbsolutePath().toString());
		dir.mkdirs(); 
		return dir; 
	} 

	/** 
	 * 判断文件是否存在 
	 */ 
	public static boolean isFileExist( String fileName){ 
		File file = new File(fileName); 
		return file.exists(); 
	} 

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */   
	public File write2SDFromInput( String path, String fileName, InputStream input){
		File file = null; 
		OutputStream output = null;
		try{    
			createSDDir(path);  
			file = createSDFile(path + fileName);            
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4*1024];//每次存4K
			int len;
			while((len = input.read(buffer)) != -1){
				output.write(buffer, 0, len);  
			} 
			output.flush();  
		}catch(Exception e){        
			Log.e("write2SDFromInput",e.getMessage());  
		}
		finally{
			if(output != null){
				try{            
					output.close();   
				}
				catch(IOException e){  
					Log.e("write2SDFromInput",e.getMessage());
				} 
			}
		}
		return file;  
	}  

	/** 
	 * 写入文件
	 * @param inStream 
	 * @param filePath 
	 * @return 
	 */ 
	public static boolean inStreamToFile(InputStream inStream, String filePath) throws IOException{
		File file=new File(filePath);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		FileOutputStream fs=new FileOutputStream(file);
		try{
		byte[] buffer =new byte[1024];
		int c; //实际读到的字节数
		while((c=inStream.read(buffer))!=-1){
			//将buffer中的数据写到outputStream对象中
			fs.write(buffer,0,c);

		}
		}finally{
			//关闭流
			try{
				// The nested finally still closes fs if closing inStream throws.
				inStream.close();
			}finally{
				fs.close();
			}
		}
		return true;
	}


	/**
	 * 读方法
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public String inputToString(InputStream in) throws IOException {    
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();    
		String result = EncodingUtils.getString(out.toByteArray(), "UTF-8");    
		return result;    
	}
	/** 
	 * 复制单个文件 
	 * @param oldPath String 原文件路径 如：c:/fqf.txt 
	 * @param newPath String 复制后路径 如：f:/fqf.txt 
	 * @return boolean 
	 */ 
	public static boolean copyFile(String oldPath, String newPath) throws IOException{ 
		File filePath = new File(newPath.substring(0, newPath.lastIndexOf("/")));
		File newFile = new File(newPath);
		if(!filePath.exists()){
			filePath.mkdirs();
			newFile.createNewFile();
		}else{
			newFile.delete();
		}
		int byteread = 0; //读出的字节数
		InputStream inStream = new FileInputStream(oldPath); //读入原文件 
		FileOutputStream fs = new FileOutputStream(newPath); 
		try {
		byte[] buffer = new byte[1024]; 
		while ( (byteread = inStream.read(buffer)) != -1) { 
			fs.write(buffer, 0, byteread); 
		} 
		} finally {
			try {
				inStream.close();
			} finally {
				fs.close();
			}
		}
		return true;
	} 

	/** 
	 * 写入文件
	 * @param contentStr 
	 * @param pathStr 
	 * @return 
	 * @throws IOException 
	 */ 
	public boolean ReadToFile(String contentStr,String pathStr) throws IOException{
		File file=new File(pathStr);
		if(file.getParentFile().exists()){
			if(file.exists()){
				file.delete();
			}
		}else{
			file.getParentFile().mkdirs();
		}
		OutputStream os = new FileOutputStream(file);  
		byte[] b = contentStr.getBytes("UTF-8");  
		for(int i=0;i<b.length; i++){    
			os.write(b[i]);  
		}  
		os.close();    
		return true;
	}

	/* 读取文件
	 * @return 
	 */ 
	public static String readFileToString(String pathStr) throws IOException {
		FileInputStream fileInputStream = new FileInputStream(pathStr); 
		String res;
		try {
		// Sizes the buffer from available() and fills it with a single read call, which relies on
		// that count matching the whole file.
		int length = fileInputStream.available();    
		byte[] buffer = new byte[length];    
		fileInputStream.read(buffer);    
		res = EncodingUtils.getString(buffer, "UTF-8");  
		} finally {
		fileInputStream.close();
		}

		return res;
	}

	/* 读取文件
	 * @return 
	 */
	public static byte[] readFileToByte(String pathStr) throws IOException{

		// Decodes the file as UTF-8 and encodes it back, so its bytes go through a UTF-8 round
		// trip first.
		String res = readFileToString(pathStr);

		return res.getBytes("UTF-8");
	}

	/**
	 * Deletes children first, because a directory can only be removed once it is empty. A null
	 * listFiles result is treated like an empty directory.
	 */
	public static void DeleteFile(File file)
	{
		if(file.exists())
		{
			if(file.isFile())
			{
				file.delete();
			}
			else if(file.isDirectory())
			{
				File[] childFile = file.listFiles();
				if(childFile==null||childFile.length==0)
				{
					file.delete();
					return;
				}
				for(File f:childFile)
				{
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}
	/**
	 * 从assets目录中读取文件
	 * */
	public static InputStream AssetsToString(Context context,String name) throws IOException{
		InputStream in = context.getResources().getAssets().open(name);
		return in;
	}
	/**
	 * 获取下载目录，不存在时创建并设置权限
	 * */
	public static String validateFile(){
		String dir;

		if (isSDCard()) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"****"+File.separator;
		} else {
			dir = "data/data/****/";
		}
		File f=new File(dir);
		if(f.exists()){

		}else{
			if(f.mkdirs()){
				String[] exec={"chmod","705",dir};
				exec(exec);
			}
		}
		return dir;
	}

	/**
	 * Reads the process's stderr to its end, then its stdout. The gathered output is not returned,
	 * exceptions are printed, and the process is destroyed in every case.
	 */
	public static void exec(String[] args)
	{
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		InputStream errIs = null;
		InputStream inIs = null;
		Process process = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = 0;
			process = processBuilder.start();
			errIs = process.getErrorStream();
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');

			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}

				if (inIs != null) {
					inIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				process.destroy();
			}
		}
	}
	public static boolean isSDCard(){
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	public static String getSDPATH(){
		if(SDPATH==null)
			SDPATH=Environment.getExternalStorageDirectory()+File.separator;
		return SDPATH;
	}

	/**
	 * Unlike getSDPATH, this has no trailing separator and falls back to "/" when no storage is
	 * mounted.
	 */
	public static String getSdcardPath(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? Environment.getExternalStorageDirectory().toString() : "/";
	}

	/**
	 * 删除文件
	 * @param filePathAndName 
	 * @return
	 */
	public static boolean delFile(String filePathAndName) {
		String filePath = filePathAndName;
		boolean bea = false;
		try {
			File myDelFile = new File(filePath);
			bea = myDelFile.delete();
		} catch (Exception e) {
			Log.e("error", "删除文件操作出错");
			e.printStackTrace();
		}
		return bea;
	}
	
	/**
	 * 将字节数转换成带单位（GB/MB/KB/B）的字符串
	 * @param num 
	 */
	public static String compSize(long num){
		String text = "";
		int start = 0;
		if (num >= 1024 * 1024 * 1024) {
			start = String.valueOf(num / 1024.0f / 1024.0f / 1024.0f).indexOf(".");
			text = (num / 1024.0f / 1024.0f / 1024.0f) + "000";
			text = text.substring(0, start + 3) + "GB";
		} else if (num >= 1024 * 1024) {
			start = String.valueOf(num / 1024.0f / 1024.0f).indexOf(".");
			text = (num / 1024.0f / 1024.0f) + "000";
			text = text.substring(0, start + 3) + "MB";
		} else if (num >= 1024) {
			start = String.valueOf(num / 1024.0f).indexOf(".");
			text = (num / 1024.0f) + "000";
			text = text.substring(0, start + 3) + "KB";
		} else if (num < 1024) {
			text = String.valueOf(num) + "B";
		}
		return text;
	}

	/**
	 * Joins filePath and fileName with the platform separator, creating missing parents and the
	 * file before copying. Both streams are closed afterwards.
	 */
	public static boolean inStreamToSDCard(InputStream inStream, String filePath,String fileName) throws IOException {
		File file = new File(filePath+File.separator+fileName);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}

		FileOutputStream fs = new FileOutputStream(file);
		try {
		byte[] buffer = new byte[1024];
		int c;

		while ((c = inStream.read(buffer)) != -1) {
			fs.write(buffer, 0, c);
		}
		} finally {
			try {
				inStream.close();
			} finally {
				fs.close();
			}
		}
		return true;
	}

	/**
	 * Returns the size in kilobytes, so 2048 bytes gives 2.0. A missing file gives 0.
	 */
	public static float fileSize(File file) {
		if (file.exists()) {
			return (float) file.length() / 1024;
		} else {
			return 0f;
		}
	}
}
