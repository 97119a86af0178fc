package com.zennobex.android.jgxcore;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

//=============================================================================
public class JNIFileLoader {
	//-------------------------------------------------------------------------
	private final String TAG = "FileLoader";
	private final Boolean mDebug = false;

	/**
	 * Only PRIORITY_RES is used in this class, as the base priority of batch requests.
	 */
	public final int PRIORITY_MAX = 1000;
	public final int PRIORITY_PAGE = 800;
	public final int PRIORITY_DWR = 500;
	public final int PRIORITY_RES = 200;
	public final int PRIORITY_MIN = 0;

	public String mDKTPath = null;
	public String mAppCache = null;
	public TimeZone mTimeZone = null;
	public Calendar mCalendar = null;

	/**
	 * Queues filled by the load methods according to their async argument and emptied from the
	 * front by update; a stub leaves its queue before it is loaded.
	 */
	private Vector<FileStub> mAsyncList = new Vector<FileStub>();
	private Vector<FileStub> mSyncList = new Vector<FileStub>();
	/**
	 * Requests in flight; each listener callback removes its own stub, and reset cancels whatever
	 * is still here.
	 */
	private Vector<JNIHttpStub> vHttpList = new Vector<JNIHttpStub>();
	/**
	 * Batches filled during the current update; sendBatches sends them and then empties the list.
	 */
	public Vector<BatchStub> vBatchList = new Vector<BatchStub>();
	public JNIApp mMainApp = null;

	public File mCacheDir = null;
	public File mTempDir = null;

	/**
	 * Bit flags for iFlag; NO_CACHE is NO_CACHECHECK | NO_CACHESAVE, 1 | 2 = 3.
	 */
	public final int NO_CACHECHECK = 1;
	public final int NO_CACHESAVE = 2;
	public final int NO_UPDATECHECK = 4;
	public final int NO_CACHE = 3;

	/**
	 * Parallel lists kept by setHttpBatch: the mask at index i is batched to the URL at the same
	 * index.
	 */
	private Vector<String> vBatchURLMasks = new Vector<String>();
	private Vector<String> vBatchURLs = new Vector<String>();

	//-------------------------------------------------------------------------
	private native void nativeOnFileDone(int iCObject, byte[] data, String ctype);
	private native void nativeOnFileError(int iCObject);

	//-------------------------------------------------------------------------
	public class FileStub implements JNIHttpListener {
		/**
		 * sURL is the caller's URL and the cache key; sLoadURL is the translated URL actually
		 * requested; cacheTime is the stale cache entry's time, or 0.
		 */
		public String sURL = null;
		public String sLoadURL = null;
		public long iSHACode = 0;
		public byte[] aPostData = null;
		public byte[] aData = null;
		/**
		 * Holds the NO_* bits; OnHttpDone may add NO_CACHECHECK and NO_CACHESAVE.
		 */
		public int iFlag = 0;
		public int iVersion = 0;
		public JNIHttpStub oHttpStub = null;
		public String sContentType = "";
		public int iPriority = 0;
		public long cacheTime = 0;
		/**
		 * Native object handle passed back in every native callback for this stub.
		 */
		public int iCObject = 0;

		public FileStub() {
		}

		//-------------------------------------------------------------------------
		public int getPriority() {
			return iPriority;
		}

		public void setPriority(int priority) {
			iPriority = priority;
			// Also reprioritises a request that is already in flight.
			if (oHttpStub != null) oHttpStub.setPriority(priority);
		}

		//-------------------------------------------------------------------------
		@Override
		public int OnHttpOpen(JNIHttpStub stub) {
			// Only a non-empty body turns the request into a POST.
			if (null != aPostData)
				if (aPostData.length> 0) {
					stub.setMethod("POST");
					stub.setRequestContent(aPostData);
				}
			return 0;
		}

		//-------------------------------------------------------------------------
		@Override
		public int OnHttpDone(JNIHttpStub stub) {
			// Stays -1 when no max-age is found; a cache entry saved with -1 is served by
			// loadFile(FileStub) without any age test.
			int age = -1;
			String cachectrl = stub.getRespondHeader("Cache-Control");
			String ctype = stub.getRespondHeader("Content-Type");

			if (null != cachectrl) {
				// Setting these flags keeps onFileLoad from saving this response to the cache.
				if ((-1 != cachectrl.indexOf("max-age=0")) || (-1 != cachectrl.indexOf("no-cache"))) {
					//load directly from server
					iFlag |= (NO_CACHECHECK | NO_CACHESAVE);
				} else {
					int pos = cachectrl.indexOf("max-age=");
					if (pos >= 0) {
						// For 'public, max-age=3600, must-revalidate' this leaves '3600,
						// must-revalidate', which the comma cut below turns into '3600', so age is
						// 3600 seconds.
						String agetext = cachectrl.substring(pos + "max-age=".length()).trim();
						// drop any directives following the max-age value
						int end = agetext.indexOf(',');
						if (end >= 0) agetext = agetext.substring(0, end).trim();
						age = Integer.parseInt(agetext);
					}
				}
			}

			// Removed before onFileLoad, so reset no longer cancels a finished request.
			vHttpList.removeElement(stub);
			onFileLoad(this, stub.getRespondContent(), stub.getDate(), stub.getStatusCode(), age, ctype);
			return 0;
		}

		//-------------------------------------------------------------------------
		@Override
		public int OnHttpError(JNIHttpStub stub) {
			vHttpList.removeElement(stub);
			// A status of 0 and null data make onFileLoad answer from any cached copy, or report
			// an error.
			onFileLoad(this, null, 0, 0, 0, "");
			return 0;
		}

		//-------------------------------------------------------------------------
		@Override
		public int OnHttpCancel(JNIHttpStub stub) {
			vHttpList.removeElement(stub);
			return 0;
		}
	}

	/**
	 * Matches cache names against a prefix and a suffix split around a '*': the prefix is removed
	 * first, then the rest must be longer than the suffix and end with it. With prefix 'ab' and
	 * suffix 'cd', 'abxcd' leaves 'xcd' and matches, while 'abcd' leaves 'cd', which is not
	 * longer, and fails. A null prefix or suffix drops that test.
	 */
	private class starFileFilter implements FilenameFilter {
		public String prefix = "";
		public String endfix = null;
		public boolean accept(File dir, String url) {
			boolean result = false;
			String uex = null;

			if (null != prefix) {
				if (!url.startsWith(prefix)) return result;
				url = url.substring(prefix.length());
			}

			if (null != endfix) {
				int len = url.length();
				if (len > endfix.length())
					uex = url.substring(len - endfix.length(), len);
			}

			if ((null != endfix) && endfix.equals(uex)|| null == endfix)
				result = true;

			return result;
		}
	}

	/**
	 * Single shared filter; freeCache(String) overwrites its prefix and endfix on each call.
	 */
	private final starFileFilter myFilter = new starFileFilter(); 

	//-------------------------------------------------------------------------
	public class CacheStub {
		/**
		 * In-memory form of one cache file: iTime is when the body was fetched or revalidated and
		 * iLastUsed the last access, both in milliseconds, and iMaxAge is the seconds it stays
		 * fresh, with -1 meaning no limit.
		 */
		public String sURL = null;
		public String sContentType = null;
		public long iLastUsed = 0;
		public long iTime = 0;
		public int iMaxAge = -1;
		public byte[] fileData = null;

		public CacheStub() {
		}
	}

	//-------------------------------------------------------------------------
	public class BatchStub implements JNIHttpListener {
		//-------------------------------------------------------------------------
		public String sURL = null;
		/**
		 * sURLMask is the registered mask this batch groups, sURL the endpoint the combined POST
		 * goes to, and iStubList the file requests in the order their results are read back.
		 */
		public String sURLMask = null;
		public Vector<FileStub> iStubList = new Vector<FileStub>();
		public JNIHttpStub oHttpStub = null;

		public BatchStub() {
			sURL = null;
			sURLMask = null;
			iStubList.clear();
			oHttpStub = null;
		}

		//-------------------------------------------------------------------------
		public void endBatch() {
			// Called from sendBatches: an empty batch sends nothing, a single stub goes out as its
			// own request without the batch endpoint, and two or more share one POST.
			int n = iStubList.size();

			if (0 == n) {
				sURL = null;
				sURLMask = null;
			} else if (1 == n) {
				FileStub fstub = iStubList.elementAt(0);
				fstub.oHttpStub = mMainApp.mHttpHub.request(fstub.sLoadURL, fstub, fstub.cacheTime, true, fstub.iPriority);
				vHttpList.addElement(fstub.oHttpStub);
				sURL = null;
				sURLMask = null;
			} else {
				// Priority grows with batch size, so five stubs give PRIORITY_RES + 5 = 205. No
				// cache time is passed here, because each entry's cache time travels in the
				// request body.
				oHttpStub = mMainApp.mHttpHub.request(sURL, this, 0, true, PRIORITY_RES + n);
				oHttpStub.setMethod("POST");
				vHttpList.addElement(oHttpStub);
			}
		}

		//-------------------------------------------------------------------------
		@Override
		public int OnHttpOpen(JNIHttpStub stub) {
			// Request body: the stub count, then for each stub its load URL and its cache time as
			// text from getDateString; a cache time of 0 is still written.
			OutputBuf buf = new OutputBuf();
			int n = iStubList.size();
			try {
				buf.WriteInt(n);
			} catch (IOException e) {
			}

			for (int i = 0; i < n; i++) {
				try {
					FileStub fstub = iStubList.elementAt(i);
					buf.WriteUTF8(fstub.sLoadURL);
					Date date = new Date(fstub.cacheTime);
					String datetxt = getDateString(date);
					buf.WriteUTF8(datetxt);
				} catch (Exception e) {
				}
			}

			stub.setRequestContent(buf.ToByteArray());
			buf.close();
			return 0;
		}

		//-------------------------------------------------------------------------
		@Override
		public int OnHttpDone(JNIHttpStub stub) {
			// A 200 response holds one entry per stub in iStubList order: status code, content
			// type, max-age, body size, then the body bytes.
			int code = stub.getStatusCode();
			int n = iStubList.size();

			if (200 == code) {
				InputBuf buf = new InputBuf();
				byte[] content = stub.getRespondContent();
				int contentLength = (null == content) ? 0 : content.length;
				buf.SetBuf(content);

				for (int i = 0; i < n; i++) {
					try {
						code = buf.ReadInt();
						String ctype = buf.ReadUTF8();
						int age = buf.ReadInt();
						FileStub fstub = iStubList.elementAt(i);
						// Entries carry no date, so the arrival time is used; being positive, it
						// lets onFileLoad save the entry to the cache.
						long date = System.currentTimeMillis();
						byte[] data = null; 

						int size = buf.ReadInt();
						// A size larger than the whole response is handled as a read failure
						// instead of being allocated.
						if (size > contentLength) {
							throw new IOException("batch entry size exceeds response length");
						}
						// A size of 0 leaves data null, which onFileLoad treats as a failure and
						// answers from the cache.
						if (size > 0) {
							data = new byte[size];
							buf.ReadData(data);
						}

						onFileLoad(fstub, data, date, code, age, ctype);
					} catch (IOException e) {
						// the entries after a bad one can't be found: they fail too
						buf.SetBuf(null);
						onFileLoad(iStubList.elementAt(i), null, 0, 0, 0, "");
					}
				}
				buf.close();
			} else {
				// Any status other than 200 fails every stub, each then falling back to its own
				// cached copy.
				for (int i = 0; i < n; i++) {
					FileStub fstub = iStubList.elementAt(i);
					onFileLoad(fstub, null, 0, 0, 0, "");
				}
			}

			vHttpList.removeElement(stub);

			return 0;
		}

		//-------------------------------------------------------------------------
		@Override
		public int OnHttpError(JNIHttpStub stub) {
			int n = iStubList.size();
			for (int i = 0; i < n; i++) {
				FileStub fstub = iStubList.elementAt(i);
				onFileLoad(fstub, null, 0, 0, 0, "");
			}

			vHttpList.removeElement(stub);
			return 0;
		}

		//-------------------------------------------------------------------------
		@Override
		public int OnHttpCancel(JNIHttpStub stub) {
			vHttpList.removeElement(stub);
			return 0;
		}
	}

	//-------------------------------------------------------------------------
	public JNIFileLoader(JNIApp app) {
		mMainApp = app;

		Context context = app.mMainActivity;

		// The cache root comes from getExternalFilesDir(String), looked up by reflection and
		// called with null; the internal getFilesDir() is used when the method is absent, throws
		// or returns null.
		Method getExternalFilesDir_Method = null;
		try {
			Class<?> clazz = Class.forName("android.content.Context");
			Method[] methlist = clazz.getDeclaredMethods();
			for(int k=0; k<methlist.length; k++) {
				Method m = methlist[k];
				Class[] pvec = m.getParameterTypes();
				if( m.getName().equals("getExternalFilesDir") &&
						1 == pvec.length &&
						pvec[0].toString().equals("class java.lang.String") &&
						m.getReturnType().toString().equals("class java.io.File")) {
					getExternalFilesDir_Method = m;
					break;
				}
			}
		} catch (Throwable e) { }

		if (getExternalFilesDir_Method != null) {
			try {				
				Object[] method_params = new Object[1];
				method_params[0] = null;
				mCacheDir = (File)getExternalFilesDir_Method.invoke(context, method_params);
			} catch (Exception e) { 
				mCacheDir = context.getFilesDir();
			}
		}

		if (mCacheDir == null) {
		    mCacheDir = context.getFilesDir();
			}

		if (!mCacheDir.exists()) mCacheDir.mkdirs();

		// A temp folder beside the slot folders; clearCache() empties it along with them.
		mTempDir = new File(mCacheDir, "temp");
		if (!mTempDir.exists()) mTempDir.mkdirs();

		mTimeZone = TimeZone.getDefault();
		mCalendar = Calendar.getInstance();

		// create cache subfolder
		for (int i = 0; i < 32; i++) {
			// Folders '00' to '31', one for each slot number used in cache file paths.
			File subdir = new File(mCacheDir, String.format("%02d", i));
			if (!subdir.exists()) subdir.mkdirs();			
		}
	}

	//-------------------------------------------------------------------------
	public void reset() {
		// Drops queued stubs without notifying native code, cancels live requests and forgets
		// unsent batches.
		mAsyncList.removeAllElements();
		mSyncList.removeAllElements();

		for (int i = 0; i < vHttpList.size(); i++) {
			JNIHttpStub stub = vHttpList.elementAt(i);
			stub.cancel();
		}

		vHttpList.removeAllElements();
		vBatchList.removeAllElements();
	}

	//-------------------------------------------------------------------------
	public String getDateString(Date time) {
		// Builds an HTTP-style stamp with fixed English names in mCalendar's default time zone:
		// weekday, month, two-digit day, HH:MM:SS, then the year, with each field under 10 padded
		// by a zero, so day 5 at 9:07:03 gives '05 09:07:03'.
		String ret = "";

		mCalendar.setTime(time);
		int wday = mCalendar.get(Calendar.DAY_OF_WEEK);
		switch (wday) {
		case Calendar.SUNDAY: ret += "Sun"; break;
		case Calendar.MONDAY: ret += "Mon"; break;
		case Calendar.TUESDAY: ret += "Tue"; break;
		case Calendar.WEDNESDAY: ret += "Wed"; break;
		case Calendar.THURSDAY: ret += "Thu"; break;
		case Calendar.FRIDAY: ret += "Fri"; break;
		case Calendar.SATURDAY: ret += "Sat"; break;
		}
		ret += " ";
		int month = mCalendar.get(Calendar.MONTH);
		switch (month) {
		case Calendar.JANUARY: ret += "Jan"; break;
		case Calendar.FEBRUARY: ret += "Feb"; break;
		case Calendar.MARCH: ret += "Mar"; break;
		case Calendar.APRIL: ret += "Apr"; break;
		case Calendar.MAY: ret += "May"; break;
		case Calendar.JUNE: ret += "Jun"; break;
		case Calendar.JULY: ret += "Jul"; break;
		case Calendar.AUGUST: ret += "Aug"; break;
		case Calendar.SEPTEMBER: ret += "Sep"; break;
		case Calendar.OCTOBER: ret += "Oct"; break;
		case Calendar.NOVEMBER: ret += "Nov"; break;
		case Calendar.DECEMBER: ret += "Dec"; break;
		}
		ret += " ";
		int dm = mCalendar.get(Calendar.DATE);
		if (dm < 10) {
			ret += "0";
		}
		ret += dm;

		ret += " ";
		dm = mCalendar.get(Calendar.HOUR_OF_DAY);
		if (dm < 10) {
			ret += "0";
		}
		ret += dm;

		ret += ":";
		dm = mCalendar.get(Calendar.MINUTE);
		if (dm < 10) {
			ret += "0";
		}
		ret += dm;

		ret += ":";
		dm = mCalendar.get(Calendar.SECOND);
		if (dm < 10) {
			ret += "0";
		}
		ret += dm;

		ret += " ";
		ret += mCalendar.get(Calendar.YEAR);

		return ret;
	}

	/**
	 * Reads the cache file for url at '<slot>/<name>' under mCacheDir, both parts from TextKit
	 * using the current mAppCache, and returns null if it is missing or unreadable. The header
	 * order matches saveCacheFile.
	 */
	public CacheStub getCacheFile(String url) {
		CacheStub stub;
		DataInputStream fin = null;
		try {
			if (mCacheDir == null) {
				stub = null;
			} else {
				String filename = TextKit.getURLCacheName(url, mAppCache);
				filename = String.format("%02d/%s", TextKit.getCacheSlotNum(url), filename);
				File newfile = new File(mCacheDir, filename);
				if (!newfile.canRead()) {
					stub = null;
				} else {
					fin = new DataInputStream(new FileInputStream(newfile));

					stub = new CacheStub();
					stub.sURL = fin.readUTF();
					stub.sContentType = fin.readUTF();
					stub.iLastUsed = fin.readLong();
					stub.iTime = fin.readLong();
					stub.iMaxAge = fin.readInt();
					// Whatever follows the header is taken as the body, sized by available().
					int len = fin.available();
					stub.fileData = new byte[len];
					fin.read(stub.fileData);

					fin.close();
				}
			}
		} catch (Exception e) {
			// Any read error counts as a cache miss.
			stub = null;
			try {
				if (null != fin) fin.close();
			} catch (Exception e0) {}
		}

		return stub;
	}
	
	/**
	 * Writes the same layout getCacheFile reads: URL, content type, last-used time, fetch time,
	 * max-age, then the raw body. Write errors are ignored.
	 */
	public void saveCacheFile(CacheStub stub){
		DataOutputStream data=null;
		try{
			String fname = TextKit.getURLCacheName(stub.sURL, mAppCache);
			fname = String.format("%02d/%s", TextKit.getCacheSlotNum(stub.sURL), fname);
			File cfile = new File(mCacheDir, fname);
			data = new DataOutputStream(new FileOutputStream(cfile));
			data.writeUTF(stub.sURL);
			data.writeUTF(stub.sContentType);
			data.writeLong(stub.iLastUsed);
			data.writeLong(stub.iTime);
			data.writeInt(stub.iMaxAge);
			data.write(stub.fileData);
			data.close();
		}catch(Exception e){
			try{
				if(null != data)data.close();
			}catch(Exception e0){}
		}
	}
	
	/**
	 * Empties the cache root and each folder directly under it, slot folders and temp alike, but
	 * skips names starting with 'cookie_'; the folders themselves are kept and only one level is
	 * descended.
	 */
	public void clearCache() {
		File[] files = mCacheDir.listFiles();
		if (null != files){
			for(int i=0; i<files.length; i++) {
				try {
					if (files[i].getName().startsWith("cookie_")) continue;
					// the cache files sit in the slot folders, which stay
					if (files[i].isDirectory()) clearCache(files[i].getName(), "", "");
					else files[i].delete();
				} catch (Exception e) {
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	public void flushAllCache(int level) {
	}

	public void freeCache() throws Exception {
	}

	//-------------------------------------------------------------------------
	public void setAppCache(String app) {
		mAppCache = app;
	}

	public void closeAppCache() {
		mAppCache = null;
	}

	/**
	 * Deletes files in one folder under mCacheDir, skipping 'cookie_' names; an empty start or end
	 * means no prefix or suffix test.
	 */
	private void clearCache(String subfolder, String start, String end) {
		File sf = new File(mCacheDir, subfolder);
		File[] files = sf.listFiles();
		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				try {
					String fn = files[i].getName();
					if (fn.startsWith("cookie_")) continue;
					if ((start.length() > 0) && !fn.startsWith(start))
						continue;
					if ((end.length() > 0) && !fn.endsWith(end))
						continue;
					files[i].delete();
				} catch (Exception e) {
				}
			}
		}
	}

	public void clearSystemCache(String domain) {
		if ((null != mDKTPath) && domain.startsWith("dkt_") && (domain.length() > mDKTPath.length() + 4))
			domain = "dkt://" + domain.substring(mDKTPath.length() + 4);

		// System cache names are built with a null app cache, unlike clearAppCache.
		String fn = TextKit.getURLCacheName(domain, null);

		// Without a '*' one file is deleted, from slot domain.hashCode() & 0x1f (0 to 31); with a
		// '*' the name splits into a prefix and a suffix and every slot is swept.
		int pos = fn.indexOf('*');
		if (-1 == pos) {
			fn = String.format("%02d/%s", domain.hashCode() & 0x1f, fn);
			File file = new File(mCacheDir, fn);

			if (file.exists())
				file.delete();
		} else {
			String start = fn.substring(0, pos);
			String end = fn.substring(pos + 1);

			for (int i = 0; i < 32; i++) {
				clearCache(String.format("%02d", i), start, end);
			}
		}
	}

	public void clearAppCache(String domain) {
		if ((null != mDKTPath) && domain.startsWith("dkt_") && (domain.length() > mDKTPath.length() + 4))
			domain = "dkt://" + domain.substring(mDKTPath.length() + 4);

		// Same as clearSystemCache, but the name is built with the current mAppCache.
		String fn = TextKit.getURLCacheName(domain, mAppCache);

		int pos = fn.indexOf('*');
		if (-1 == pos) {
			fn = String.format("%02d/%s", domain.hashCode() & 0x1f, fn);
			File file = new File(mCacheDir, fn);

			if (file.exists())
				file.delete();
		} else {
			String start = fn.substring(0, pos);
			String end = fn.substring(pos + 1);

			for (int i = 0; i < 32; i++) {
				clearCache(String.format("%02d", i), start, end);
			}
		}
	}

	/**
	 * Deletes matching cache files across all 32 slots. With a '*', the parts before and after it
	 * become prefix and suffix, and an empty part means no test; without one, any file whose name
	 * begins with the whole cache name is deleted.
	 */
	public void freeCache(String mask) throws Exception {
		String prefix = null;
		String endfix = null;

		String urlCacheName = TextKit.getURLCacheName(mask, mAppCache);

		int pos = urlCacheName.indexOf("*");
		if (pos >= 0) {
			prefix = urlCacheName.substring(0, pos);
			endfix = urlCacheName.substring(pos + 1);

			if (0 >= endfix.length())
				endfix = null;

			if (0 >= prefix.length())
				prefix = null;
		} else {
			prefix = urlCacheName;
		}

		myFilter.prefix = prefix;
		myFilter.endfix = endfix;
		for (int slot = 0; slot < 32; slot++) {
			File[] files = new File(mCacheDir, String.format("%02d", slot)).listFiles(myFilter);

			for(int i=0; i<files.length; i++) {
				try {
					if (files[i].getName().startsWith("cookie_")) continue;
					files[i].delete();
				} catch (Exception e) {
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	public Object loadFile(String url, int flag,int version, int async, int priotiry, int cobj) {
		// Only queues; nothing loads until update. The returned FileStub is the handle a caller
		// later passes to cancel.
		FileStub stub = new FileStub();
		stub.sURL = url;
		stub.iFlag = flag;
		stub.iSHACode = SHACode.getCode(TextKit.getURLCacheName(url, mAppCache));
		stub.iVersion = version;
		stub.iCObject = cobj;
		stub.setPriority(priotiry);

		if (0 != async)
			mAsyncList.addElement(stub);
		else
			mSyncList.addElement(stub);

		return stub;
	}

	//-------------------------------------------------------------------------
	public Object loadFileWithPost(String url, int flag, int version, int async, int priotiry, int cobj, byte[] postdata) {
		// Same as loadFile, plus a body that FileStub.OnHttpOpen sends as a POST when it is
		// non-empty.
		FileStub stub = new FileStub();
		stub.sURL = url;
		stub.iFlag = flag;
		stub.iSHACode = SHACode.getCode(TextKit.getURLCacheName(url, mAppCache));
		stub.iVersion = version;
		stub.iCObject = cobj;
		stub.aPostData = postdata;
		stub.setPriority(priotiry);

		if (0 != async)
			mAsyncList.addElement(stub);
		else
			mSyncList.addElement(stub);

		return stub;
	}

	//-------------------------------------------------------------------------
	public void cancel(Object stubobj) {
		// Removes the stub from whichever queue holds it and cancels its request if one was
		// started; nothing is sent to native code here.
		FileStub stub = (FileStub) stubobj;

		mSyncList.removeElement(stub);
		mAsyncList.removeElement(stub);

		if ((null != stub) && (null != stub.oHttpStub))
			stub.oHttpStub.cancel();
	}

	//-------------------------------------------------------------------------
	public int update() {
		// A return of 2 from loadFile(FileStub) means the stub finished at once (local file, asset
		// or cache hit); 0 means a request or batch entry was started.
		int i;
		FileStub stub;

		i = 0;
		// The sync pass counts only immediate completions, so it stops after 8 of them, while any
		// number of network stubs may be started.
		while((i < 8) && (!mSyncList.isEmpty())) {
			stub = mSyncList.elementAt(0);
			mSyncList.removeElementAt(0);
			if (2 == loadFile(stub))
				++i;
		}

		i = 0;
		// Each async pass counts one and an immediate completion counts one more, so 4 stubs leave
		// the queue when all finish at once and 8 when all go to the network.
		while (i < 8) {
			++i;
			if (mAsyncList.isEmpty())
				break;
			stub = mAsyncList.elementAt(0);
			mAsyncList.removeElementAt(0);
			if (2 == loadFile(stub))
				++i;
		}

		// Batches collected above are sent in this same call.
		sendBatches();
		flushAllCache(1);
		return 0;
	}

	//-------------------------------------------------------------------------
	public int loadFile(FileStub stub) {
		// Returns 2 when the stub was completed or failed on the spot, and 0 when a network
		// request or batch entry was made.
		Date nowtime = new Date();
		String url = stub.sURL;

		// Translate DKT
		if (stub.sURL.startsWith("dkt://")) {
			if (null != mDKTPath)
				url = mDKTPath + url.substring(6);
			else
				url = "res://" + url.substring(6);
		}

		// Capture Audio or Video resources (cam://, capture://audio) go through the HTTP path below
		if (!url.startsWith("cam://") && !url.startsWith("capture://audio")) {
			// Local Files System
			if (url.startsWith("file://")) {
				String fname = url.substring(7);

				int pos = fname.indexOf("?");
				if (pos >= 0) {
					fname = fname.substring(0, pos);
				}

				pos = fname.indexOf(";");
				if (pos >= 0) {
					fname = fname.substring(0, pos);
				}

				pos = fname.indexOf("#");
				if (pos >= 0) {
					fname = fname.substring(0, pos);
				}

				stub.sContentType = TextKit.getFileExt(fname);

				File file = new File(fname);
				if (!file.exists() || !file.canRead()) {
					Log.i(TAG, String.format("load error, %s", url));
					nativeOnFileError(stub.iCObject);
				} else {
					// The whole file is read in one call into a buffer sized from its length.
					int len = (int) file.length();
					stub.aData = new byte[len];
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						fis.read(stub.aData);
						fis.close();
						nativeOnFileDone(stub.iCObject, stub.aData, null);
					} catch (Exception e) {
						Log.i(TAG, String.format("load error, %s", url));
						try {
							if (null != fis) fis.close();
						} catch (IOException e0) {}
						nativeOnFileError(stub.iCObject);
					}
				}

				return 2;
			}

			// Local Application Resource (APK)
			if (url.startsWith("res://")) {
				String fname = url.substring(6);

				int pos = fname.indexOf("?");
				if (pos >= 0) {
					fname = fname.substring(0, pos);
				}

				pos = fname.indexOf(";");
				if (pos >= 0) {
					fname = fname.substring(0, pos);
				}

				pos = fname.indexOf("#");
				if (pos >= 0) {
					fname = fname.substring(0, pos);
				}

				stub.sContentType = TextKit.getFileExt(fname);

				InputStream in = null;
				try {
					in = mMainApp.mAssetManager.open("res/" + fname);
				} catch (IOException e) {
					in = null;
				}

				if (in == null) {
					Log.i(TAG, String.format("load error, %s", url));
					nativeOnFileError(stub.iCObject);
				} else {
					try {
						byte[] buf = new byte[256];
						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						int len;
						// Reads 256 bytes at a time until read returns -1.
						do {
							len = in.read(buf);
							if (len > 0) stream.write(buf, 0, len);
						} while (len >= 0);

						stub.aData = stream.toByteArray();
						stream.close();
						in.close();
						in = null;

						nativeOnFileDone(stub.iCObject, stub.aData, null);
					} catch (IOException e) {
						Log.i(TAG, String.format("load error, %s", url));
						nativeOnFileError(stub.iCObject);
					} finally {
						// Close the stream
						try {
							if (null != in)
								in.close();
						} catch (IOException e) {
						}
					}
				}

				return 2;
			}
		}

		// Remote Server Files (HTTP)
		long cachetime = 0;
		if ((stub.iFlag & NO_CACHECHECK) == 0) { // load cache isn't forbidden
			// try to load cache stub first
			CacheStub cstub = getCacheFile(stub.sURL);
			// The cache is keyed by the caller's sURL, not by the translated url.
			if (null != cstub) {
				// max-age is in seconds: with iTime T and max-age 60, the entry counts as fresh
				// until T + 60000 ms.
				long age = ((long) cstub.iMaxAge) * 1000;
				// if not forced-update, our cache is still alive, just use our cache version
				if (((stub.iFlag & NO_UPDATECHECK) != 0) || (cstub.iMaxAge < 0) || (cstub.iTime + age > nowtime.getTime())) {
					if (null != cstub.sContentType && !"".equals(cstub.sContentType)) // if content type in cache stub, we use it
						stub.sContentType = cstub.sContentType;
					else // otherwise, we use default content type, according to the file extension
						stub.sContentType = TextKit.getFileExt(stub.sURL);

					if (mDebug)
						Log.i(TAG, String.format("load file via cache : %s", url));
					// notify to native code
					nativeOnFileDone(stub.iCObject, cstub.fileData, stub.sContentType);
					// we'll do no thing but return
					return 2;
				} else {
					// A stale entry's time is passed to the request and kept in cacheTime, and
					// onFileLoad can still fall back to this entry.
					cachetime = cstub.iTime;
				}
			}
		}

		// we'll load file via Http Request
		stub.cacheTime = cachetime;
		stub.sLoadURL = url;
		// A URL matching a registered batch mask joins a batch and is sent by sendBatches at the
		// end of update instead.
		if (!batchFile(stub, url)) {
			if (mDebug)
				Log.i(TAG, String.format("load file via http : %s", url));
			stub.oHttpStub = mMainApp.mHttpHub.request(url, stub, cachetime, true, stub.iPriority);
			vHttpList.addElement(stub.oHttpStub);
		}

		return 0;
	}

	public void onFileLoad(FileStub stub, byte[] data, long date, int httpcode, int maxage, String ctype) {
		// A null body, a 304, a status of 0 or any status of 400 or more is answered from the
		// cache when an entry exists, and a 304 also renews its time and max-age. The entry is
		// rewritten each time to record iLastUsed.
		if ((null == data) || (httpcode == 304) || (httpcode >= 400) || (httpcode == 0)) {
			CacheStub cstub = getCacheFile(stub.sURL);

			if (null == cstub) {
				Log.i(TAG, String.format("load error, %s", stub.sURL));
				nativeOnFileError(stub.iCObject);
			} else {
				cstub.iLastUsed = System.currentTimeMillis();

				if (httpcode == 304) {
					cstub.iMaxAge = maxage;
					cstub.iTime = cstub.iLastUsed;
				}

				{ // save to cache
					data = cstub.fileData;
					saveCacheFile(cstub);
				}

				if (null != cstub.sContentType && !"".equals(cstub.sContentType)) // if content type in cache stub, we use it
					stub.sContentType = cstub.sContentType;
				else // otherwise, we use default content type, according to the file extension
					stub.sContentType = TextKit.getFileExt(stub.sURL);

				nativeOnFileDone(stub.iCObject, data, stub.sContentType);
			}
		} else {
			// Any other status with a body is passed on as received.
			stub.sContentType = ctype;
			nativeOnFileDone(stub.iCObject, data, ctype);

			int flag = stub.iFlag;
			if (null == ctype) ctype = "";

			// Saved only when NO_CACHESAVE is clear, the date is positive, and the content type
			// names neither jpg nor jpeg.
			if (0 == (flag & NO_CACHESAVE) && NO_CACHE != (flag & NO_CACHE) && date > 0 // cache is valid
				    && ctype.toLowerCase().indexOf("jpg") < 0
					&& ctype.toLowerCase().indexOf("jpeg") < 0) {
				CacheStub cstub = new CacheStub();

				cstub.sURL = stub.sURL;
				cstub.iLastUsed = System.currentTimeMillis();
				cstub.iTime = System.currentTimeMillis();
				cstub.iMaxAge = maxage;
				cstub.sContentType = ctype;
				cstub.fileData = data;

				// save to cache
				saveCacheFile(cstub);
			}
		}
	}

	//= File System Batch =======================================================
	public BatchStub getBatch(String mask, String url) {
		// Returns an open batch for this mask, or a new one once every batch for it holds more
		// than 10 stubs. The mask is compared by reference; batchFile always passes the String
		// stored in vBatchURLMasks, so the same registered mask matches.
		int n = vBatchList.size();
		for (int i = 0; i < n; i++) {
			BatchStub batch = vBatchList.elementAt(i);
			if ((batch.sURLMask == mask) && (batch.iStubList.size() <= 10)) return batch;
		}

		BatchStub batch = new BatchStub();
		batch.sURLMask = mask;
		batch.sURL = url;
		vBatchList.addElement(batch);
		return batch;
	}

	/**
	 * The first registered mask that prefixes url decides; getBatch never returns null, so any
	 * match returns true.
	 */
	public boolean batchFile(FileStub stub, String url) {
		int i, n;
		String mask;

		n = vBatchURLMasks.size();
		i = 0;
		while (i < n) {
			mask = vBatchURLMasks.elementAt(i);
			if (url.startsWith(mask)) {
				BatchStub bstub = getBatch(mask, vBatchURLs.elementAt(i));
				if (bstub != null) {
					bstub.iStubList.addElement(stub);
					return true;
				} else {
					return false;
				}
			}
			i += 1;
		}
		return false;
	}

	/**
	 * Each batch sends itself once, then the list is emptied so the next update starts fresh.
	 */
	public void sendBatches() {
		int n = vBatchList.size();
		for (int i = 0; i < n; i++) {
			BatchStub stub = vBatchList.elementAt(i);
			stub.endBatch();
		}
		vBatchList.removeAllElements();
	}
	
	/**
	 * Registers a mask to be batched to url, or replaces the URL of an existing mask; a null or
	 * empty url removes an existing mask. An unknown mask is appended, and batchFile later tests
	 * masks in this order.
	 */
	public void setHttpBatch(String mask, String url) {
		String bmask;
		int i, n;

		n = vBatchURLMasks.size();

		i = 0;
		while (i < n) {
			bmask = vBatchURLMasks.elementAt(i);
			if (!bmask.equals(mask)) {
				i += 1;
			} else {
				if ((null != url) && (url.length() > 0)) {
					vBatchURLs.setElementAt(url, i);
				} else {
					vBatchURLMasks.removeElementAt(i);
					vBatchURLs.removeElementAt(i);
				}
				return;
			}
		}
		
		vBatchURLMasks.addElement(mask);
		vBatchURLs.addElement(url);
	}
}
