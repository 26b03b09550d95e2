/*
 * Runs as an AsyncTask that downloads a list of process names and compares them with the app
 * processes currently running, recording the outcome in state. doInBackground gets a marker URL in
 * params[1] and an XML URL in params[0], so both entries must be present. The XML is fetched only
 * when the marker text differs from the one stored in the "checkerData" preferences. The item
 * texts are stored Base64-encoded and joined by ";" under "taskData", with the jhs element text
 * under "task". loadSavedData accepts the list only if the decoded "task" equals
 * Base64Nexus2.calcMD5 of the decoded list, so the jhs text must be that MD5.
 */
package com.rentevo.nexus2.xml;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rentevo.nexus2.v9.NexusUtilsV9;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NexusTorchwood extends AsyncTask<String, String , String>
{
	/**
	 * Null until loadSavedData validates a stored list; afterwards holds its ";"-separated
	 * entries.
	 */
	private String[] dataList;
	private byte[] sbuffer = new byte[]{
								1, 5, 7, 7, 4, 0, 8, 7, 8, 9 
	};
	
		
	/**
	 * Starts as NONE; doInBackground, loadSavedData and checkTasks overwrite it, and onPostExecute
	 * branches on it.
	 */
	private int state;
	private static final int NONE = 0;
	private static final int NO_SIM = 1;
	private static final int NET_UNAVAILABE= 2;
	private static final int NOT_FOUND_FILE= 3;
	private static final int CHECKED = 4;


	private Context mContext;
	/**
	 * Set only when checkTasks finds a running process whose name is in dataList.
	 */
	private String badTaskName;
	private static final String TORCH = "jhs";
	private static final String ITEM = "item";	

	private boolean isRetried;

	private boolean isBackground;
	//-----------------------------------------------------------------
	
	public NexusTorchwood() {
	}
	
	public NexusTorchwood(Context context){
		this.mContext = context;
		this.state = NONE;
		
	}
	
	public NexusTorchwood(Context context,boolean isBackground){
		this.mContext = context;
		this.isBackground = isBackground;
		this.state = NONE;
	}
	
	/**
	 * 잘못된 프로세서명을 리소스 해제
	 */
	private void releaseDataList(){
		if(dataList!=null){
			for (int i = 0; i < dataList.length; i++) {
				dataList[i] = null;
			}
			
		}
		dataList = null;
	}
	/**저장된 XML 변경 기록을 리셋시킴*/
	private void resetSaveTime()
	{
		// Casts mContext to Activity, so this path needs an Activity context. Clearing
		// "xmlDataModifed" makes the next isXmlModified see no saved marker and return true,
		// forcing a new download.
		SharedPreferences taskSet = ((Activity) mContext).getSharedPreferences("checkerData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = taskSet.edit();
		editor.putString("xmlDataModifed",null);
		editor.commit(); //커밋을 빼먹지 말자 ~!
	}

	/**
	 * XML파일을 다읽은 이후에 실제 실행되고 있는 실행중인 프로세서의 명칭과 
	 * XML로부터 얻어진 얻어진 목록들과 일치 하는지 여부를 체크
	 */
	public void checkTasks()
	{
		loadSavedData();/**최초로 저장된 XML의 목록을 로드*/

		// 목록을 읽지 못한 경우 비교할 대상이 없음
		if (dataList == null) {
			return;
		}
		
		ActivityManager activitymanager =(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		activitymanager.getRunningTasks(10);//작업 목록은 10개로 제한

		List<ActivityManager.RunningAppProcessInfo>runningProcess = activitymanager.getRunningAppProcesses();
		
	     // Stops at the first match. For example, with list "a;b" and a running process "b", state
	     // becomes CHECKED and badTaskName becomes "b". With no match, state keeps its previous
	     // value.
	     for (ActivityManager.RunningAppProcessInfo p : runningProcess){
	        int count = dataList.length;
	        for (int i = 0; i < count; i++)
	        {
	            if (p.processName.equals(dataList[i]))
	            {
					state = CHECKED;
	                badTaskName=p.processName;
	                return;
	            }
	        }
        
	     }

	}
	
	/**
	 * 예외처리를 포함한 저장된 존재하는 XML의 목록을 로드를 시도함 
	 */
	public void loadSavedData()
	{
		SharedPreferences savedSet =  mContext.getSharedPreferences("checkerData", Context.MODE_PRIVATE);

		String savedXmlData = savedSet.getString("taskData", null);

		String key = savedSet.getString("task", null);

		// Either key missing means no usable list: the marker is reset and the method returns
		// without touching dataList.
		if (savedXmlData == null || key == null) {
			this.resetSaveTime();
			state =NOT_FOUND_FILE;
			return;
		}

		String dataStream = null;
		String dataKey = null;
		String validationKey = null;


			// If any step throws, the key check below still fails: dataKey stays null, or
			// validationKey stays null. Either way, state ends as NOT_FOUND_FILE.
			try {
				dataStream = new String(Base64Nexus2.decode(savedXmlData));
				dataKey = new String(Base64Nexus2.decode(key));
				validationKey = Base64Nexus2.calcMD5(dataStream);
			} catch (Exception codecExp) {
				this.resetSaveTime();
				state =CHECKED;
			}	

		if (dataKey == null || !dataKey.equals(validationKey)) {
			this.resetSaveTime();
			state = NOT_FOUND_FILE;
			return;
		}
		/** 기존 목록을 해제한 뒤 새 목록으로 교체 */
		
		this.releaseDataList();
		dataList = dataStream.split(";");

	}

	
	
	@Override
	protected String doInBackground(String... params) {

		System.out.println("NEXUSTORCHWOOD :::::::: doInBackground");
		System.out.println("######################################");
		System.out.println("######################################");
		System.out.println("NET MODE :" + NexusUtilsV9.isNetAvailable(mContext));
		System.out.println("######################################");
		System.out.println("######################################");
		
		// A negative result from isNetAvailable counts as no network; nothing is downloaded or
		// checked.
		if (NexusUtilsV9.isNetAvailable(mContext) < 0)
		{
			this.state=NET_UNAVAILABE;
		}
		else
		{
			// A SIM serial of "0" counts as no SIM, which also skips the download and the check.
			if (NexusUtilsV9.getSimSerialNumber(mContext).equals("0"))
				this.state=NO_SIM;
			else
			{
				
				// When the marker is unchanged, the list saved from an earlier run is checked
				// instead.
				if(isXmlModified(params[1])){
					/**XML이 변경된 경우에만 목록을 다시 받는다 */

					/**-------- Torchwood 목록 보관 ---------- */
					StringBuffer torchBuf = new StringBuffer();
					String	torchVer = "0";
					boolean isItem = false;
					boolean isTorch = false;
					int itemAcc = 0;
					/**-----------------------------------*/		
					SharedPreferences taskSet = ((Activity) mContext).getSharedPreferences("checkerData", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = taskSet.edit();
					InputStream is = null;

					try {

						URL url = new URL(params[0]);
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						XmlPullParser	parser = factory.newPullParser();
						is = url.openConnection().getInputStream();
						parser.setInput(is,"utf-8");	
 
						int eventType = parser.getEventType();
						// A START_TAG sets isItem or isTorch, and the next TEXT event consumes the
						// flag. Items are joined with ";" after the first, so
						// <item>a</item><item>b</item> gives "a;b".
						while(eventType != XmlPullParser.END_DOCUMENT)
						{				
							
							switch(eventType)
							{
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								parser.getAttributeCount();
								if (parser.getName().equals(ITEM))
									isItem = true;
								else if(parser.getName().equals(TORCH))
									isTorch = true;

								break;
							case XmlPullParser.END_TAG:

								break;
							case XmlPullParser.TEXT: 
								
			                    if(isItem)
			                    {	
			    					
			    					isItem = false;
			                    	if (itemAcc == 0)							
										torchBuf.append(parser.getText());
									else
										torchBuf.append(";").append(parser.getText());
									itemAcc++;
			                    }
								else if(isTorch)
								{
									isTorch = false;
									torchVer = parser.getText();
								}

								break;
							}
							
							eventType = parser.next();
							
							
							
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (is != null)
								is.close();
						} catch (IOException e) {
						}
					}

					// Saved even when empty; torchVer stays "0" if no jhs element was read, and
					// that value will not match an MD5 in loadSavedData.
					editor.putString("taskData", Base64Nexus2.encode(torchBuf.toString().getBytes()));
					editor.putString("task", Base64Nexus2.encode(torchVer.getBytes()));
					editor.commit(); //커밋을 빼먹지 말자 ~!
				}
				
					
				checkTasks();

			}
		}
		

		return "Data";
	}

	/**
	 * Returns true and stores the new marker when the trimmed text differs from the saved one or
	 * none is saved. Any IO failure returns false. The marker is stored here, before the list
	 * itself is fetched.
	 */
	public boolean isXmlModified(String urlPath)
	{
		boolean ret =false;

		SharedPreferences taskSet =  mContext.getSharedPreferences("checkerData", Context.MODE_PRIVATE);

		try {
			URL url =	new URL(urlPath);

			InputStream	strm = url.openStream();
			byte [] buffer = new byte[64];
			strm.read(buffer);
			strm.close();

			// The buffer is zero-filled beyond the bytes read, and trim strips those NUL
			// characters along with whitespace, so a short marker compares by its text alone.
			String data = new String(buffer);
			if (data != null) {
				data= data.trim();
				String savedKey = taskSet.getString("xmlDataModifed", null);
				if (savedKey == null || !data.equals(savedKey))					
				{
					SharedPreferences.Editor editor = taskSet.edit();
					editor.putString("xmlDataModifed",data);
					editor.commit(); //커밋을 빼먹지 말자 ~!
					ret = true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		return ret;
	}
	

	
	
	/**
	 * Only the NOT_FOUND_FILE branch acts, clearing isRetried; the other states leave nothing to
	 * do here.
	 */
	@Override
	protected void onPostExecute(String result ){
		
		if(this.state == NET_UNAVAILABE)//네트워크 상태가 좋지 않아
		{

		} 
		else if(this.state == NOT_FOUND_FILE)//테스크 정보를 읽을 수 없는 상태
		{

 			this.isRetried=false;

		} 
		else if(this.state == NO_SIM)// 유심이 없을 경우
		{

 
		} 
		else
		{

		}
	}

	

	
	/**
	 * Drops the loaded list so dataList is null again until the next loadSavedData.
	 */
	public void releaseAll(){
		this.releaseDataList();
	}
	

}
