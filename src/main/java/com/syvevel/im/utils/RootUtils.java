/*
 * Groups small Android helpers, a dp-to-pixel conversion and a one-shot vibration, with a root
 * check. isRooted tries probes in a fixed order and stops at the first positive one: build tags, a
 * Superuser package file, busybox, a write and read-back under /data, launching su, then four ways
 * of locating su with which. Each probe catches its own failures and reports false instead of
 * throwing. The shell probes run through Runtime.exec on the calling thread and block while they
 * read output or wait for the process to exit.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * @Description: root检查相关功能类
 */
public class RootUtils {
	/**
	 * dp 转换为像素
	 * 
	 * @param dpValue dp 值
	 */
	public static int dipToPx(Context context,float dpValue) {
		float mDensity = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative results to the nearest pixel, so 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * mDensity + 0.5f);
	}

	/** 手机震动 */
	public static void vibrate4(Context con, long milliseconds) {
		Vibrator vib = (Vibrator) con
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern starts with a 0 ms wait and then vibrates for the given time, and a repeat
		// index of -1 plays it once.
		vib.vibrate(new long[] { 0, milliseconds }, -1);
	}

	/**
	 * 检查手机是否有 root 权限
	 */
	public static boolean isRooted() {
		boolean bIsRooted = false;
		// 先判断 tag
		String buildTags = android.os.Build.TAGS;
		Logger.info("ffmpeg4android", "buildTags====" + buildTags);
		// Builds signed with test keys, rather than release keys, count as rooted without any
		// further probes.
		if (buildTags != null && buildTags.contains("test-keys")) {
			bIsRooted = true;
		} else {
			// 根据 superUser.apk
			try {
				// Exceptions here, such as a denied file check, are swallowed and leave the flag
				// false so the later probes still run.
				if ((new File("/system/app/Superuser.apk")).exists()) {
					bIsRooted = true;
				}
			} catch (Exception e) {
			}

			if (!bIsRooted) {
				bIsRooted = hasBusybox();
				if (!bIsRooted) {
					bIsRooted = canWriteToData();
					if (!bIsRooted) {
						bIsRooted = hasSuAccess();
						if (!bIsRooted) {
							bIsRooted = canRunCommand("/system/xbin/which su");
							if (!bIsRooted) {
								bIsRooted = canRunCommand("/system/bin/which su");
								if (!bIsRooted) {
									bIsRooted = canRunCommand("which su");
									if (!bIsRooted) {
										bIsRooted = canRunCommand("busybox which su");
									}
								}
							}
						}
					}
				}
			}

		}
		return bIsRooted;
	}

	/**
	 * Returns true only when the command prints at least one line on standard output. For example,
	 * "which su" prints a path when su is found, and prints nothing otherwise. A failed exec,
	 * empty output or a read error all give false, and the process is destroyed in every case.
	 */
	private static boolean canRunCommand(String command) {
		boolean retValue = false;
		Process suProcess = null;
		InputStreamReader ir = null;
		BufferedReader input = null;
		try {
			suProcess = Runtime.getRuntime().exec(command);
			ir = new InputStreamReader(suProcess.getInputStream());
			input = new BufferedReader(ir);
			String line = input.readLine();
			if (line != null) {
				retValue = true;
			} else {
				retValue = false;
			}
		} catch (Exception e) {
			retValue = false;
		} finally {
			if (suProcess != null) {
				suProcess.destroy();
			}
			if (ir != null) {
				try {
					ir.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retValue;
	}

	public static boolean hasBusybox() {
		// Starts as true and drops to false only when execCommand returns null or throws. A
		// busybox process that starts but prints nothing therefore still counts as present.
		boolean r = true;
		try {
			Logger.info("ffmpeg4android", "to exec busybox df");

			ArrayList<String> execResult = execCommand(new String[] {
					"busybox", "df" });

			if (execResult != null) {
				Logger.debug("ffmpeg4android", "execResult=" + execResult.toString());
			} else {
				Logger.debug("ffmpeg4android", "execResult=null");
				r = false;
			}
		} catch (Exception ex) {
			Logger.debug("ffmpeg4android", "Unexpected error - Here is what I know: "
					+ ex.getMessage());
			r = false;
		}

		return r;
	}

	public static boolean canWriteToData() {
		boolean r = false;
		try {
			Logger.debug("ffmpeg4android", "to write /data");
			// A failed write is only logged. The read-back below decides the result.
			if (writeFile("/data/su_test", "test_ok")) {
				Logger.debug("ffmpeg4android", "write ok");
			} else {
				Logger.debug("ffmpeg4android", "write failed");
			}
			Logger.debug("ffmpeg4android", "to read /data");
			String strRead = readFile("/data/su_test");
			Logger.debug("ffmpeg4android", "strRead=" + strRead);
			// readFile returns null when it cannot read the file, and null never equals the
			// marker, so an unreadable file gives false. The test file is not deleted afterwards.
			if ("test_ok".equals(strRead)) {
				r = true;
			}
		} catch (Exception ex) {
			Logger.debug("ffmpeg4android", "Unexpected error - Here is what I know: "
					+ ex.getMessage());
		}
		return r;
	}

	/**
	 * Synchronized on the class, so concurrent calls run one after another. Sending "exit" ends
	 * the su shell as soon as it starts. Exit code 0 means su opened a shell; a nonzero code or a
	 * failed exec gives false.
	 */
	public synchronized static boolean hasSuAccess() {

		Process process = null;
		DataOutputStream os = null;
		try {
			Logger.debug("ffmpeg4android", "to exec su");
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("exit\n");
			os.flush();
			int exitValue = process.waitFor();
			Logger.debug("ffmpeg4android", "exitValue=" + exitValue);
			if (exitValue == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.debug("ffmpeg4android", "Unexpected error - Here is what I know: "
					+ e.getMessage());
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null only when the process cannot be started. Otherwise it returns every stdout line
	 * read until the stream ends, which may be an empty list. A read error stops collection early
	 * and keeps the lines read so far. Standard input is never written, only closed.
	 */
	public static ArrayList<String> execCommand(String[] command) {
		ArrayList<String> result = new ArrayList<String>();
		Process process = null;
		try {
			Logger.debug("ffmpeg4android", "to shell exec which for find su :");
			process = Runtime.getRuntime().exec(command);
		} catch (Exception exc) {
			return null;
		}
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				process.getOutputStream()));
		BufferedReader inBr = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		try {
			String lineStr;
			while ((lineStr = inBr.readLine()) != null) {
				// 获得命令执行后在控制台的输出信息
				Logger.debug("ffmpeg4android", "–> Line received: " + lineStr);
				result.add(lineStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inBr != null) {
				try {
					inBr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				process.getErrorStream().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			process.destroy();
		}
		Logger.debug("ffmpeg4android", "–> Full response was: " + result);

		return result;
	}

	public static Boolean writeFile(String fileName, String str) {
		Boolean ret = false;
		FileOutputStream outputStream = null;
		try {
			// FileOutputStream truncates an existing file, so the content is replaced rather than
			// appended, using the platform default charset.
			outputStream = new FileOutputStream(fileName);
			outputStream.write(str.getBytes());
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static String readFile(String fileName) throws IOException {
		File file = new File(fileName);
		FileInputStream fis = null;
		String str = null;
		ByteArrayOutputStream baos = null;

		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			baos = new ByteArrayOutputStream();
			int s;

			// Reads in 1 KB chunks until read returns 0 or -1 and decodes the bytes with the
			// default charset. Any failure while opening or reading makes the result null.
			while ((s = fis.read(buffer)) > 0) {
				baos.write(buffer, 0, s);
			}
			str = new String(baos.toByteArray());
			Logger.debug("ffmpeg4android", str);
		} catch (Exception e) {
			e.printStackTrace();
			str = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				baos.close();
			}
		}
		return str;
	}
}
