/*
 * Pairs a form key with a File for multipart uploads.
 */
package me.cjd.http.params;

import java.io.File;

import me.cjd.http.inter.IParam;

/**
 * 请求参数实体对象，key-value值，value值为 File 对象
 */
public class FileParam extends Param<File> implements IParam {

	private File file ;

	/**
	 * The file stays null here, so getValue returns null.
	 */
	public FileParam(String key) {
		super(key);
	}

	public FileParam(String key, File file) {
		super(key);
		this.file = file ;
	}

	@Override
	public File getValue() {
		return file;
	}
}
