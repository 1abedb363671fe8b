/*
 * Configures lock devices onto a Wi-Fi network, finds them on the local network and keeps one
 * socket connection per device, keyed by serial in wifiConnecteHashMap. scanDevice gives the SSID,
 * password and current BSSID to a SwitchDeviceState, which reports back through the shared
 * RiCiWifiHandler. The handler is where the steps meet: a scan-finished message starts a broadcast
 * search, search results open WifiConnecte sockets, and socket results are put into or taken out
 * of the map before being passed to the WifiServerCallback. mContext is set only by scanDevice and
 * is handed to every SendWifiBroadcast and WifiConnecte created later, so scanDevice has to run
 * first.
 */
package com.elrotix.smartlock.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elrotix.smartlock.bean.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RiCiWifiServer {

		
	private static final String TAG = RiCiWifiServer.class.getSimpleName();


	//连接wifi超时时间
	public static final int WIFI_CONNECTED_TIMEOUT = 10000;

	//本机联网结果消息
	//成功
	public static final  int RESPONSE_RESULT_SUCCESS = 0;
	//失败
	public static final  int RESPONSE_RESULT_FAILTH  = 1;

	//wifi响应服务端标志
	public static class Flag {
		/**
		 * Only holds constants. Some command and ACK codes share a value (Discover and
		 * CfgSuccessACK are both 0, SaveProf and DiscoverACK are both 1), so a code alone does not
		 * tell which one is meant.
		 */
		private Flag() {
		}

		//请求
		public  static final int RequestFlag = 0x00;
		//响应
		public  static final int ResponseFlag= 0x20;

		//版本号
		public  static final int Version = 0x00;
		//请求指令
		public static final int Discover = 0;
		//响应发现
		public static final int DiscoverACK = 1;
		//配置成功响应
		public static final int CfgSuccessACK = 0;
		//保存配置指令
		public static final int SaveProf = 1;
		//保存配置响应
		public static final int SaveProfACK = 2;
		//删除指令
		public static final int DelProf = 2;
		//删除指令响应
		public static final int DelProfACK = 3;
		//重命名指令
		public static final int RenameDev = 3;
		//重命名指令响应
		public static final int RenameDevACK = 4;
		//返回成功响应
		public static final int ReturnACK = 4;
	}

	//连接wifi消息：
	//扫描wifi对象
	public static final int WIFI_MESSAGE_SCAN_WIFI_AP = 1;

	//连接下个wifi AP
	public static final int WIFI_MESSAGE_SWITCH_NEXT_AP = 2;

	//发送wifi信息到AP
	public static final int WIFI_MESSAGE_SEND_WIFI_INFO_TO_AP = 3;

	//扫描wifi结束
	public static final int WIFI_MESSAGE_SCAN_AP_FINISH = 4;

	//发送组播消息
	public static final int WIFI_MESSAGE_SEND_BROADCAST = 6;

	//发送Wifi广播消息结束
	public static final int WIFI_MESSAGE_SEND_BROADCAST_FINISH = 5;

	//发现设备
	public static final int WIFI_MESSAGE_DISCOVER_DEVICE = 7;

	//设备重新连接成功生成新的socket
	public static final int WIFI_MESSAGE_GEN_NEW_SOCKET = 8;

	//设备重新连接成功生成新的socketResponse
	public static final int WIFI_MESSAGE_GEN_NEW_SOCKET_RESPONSE = 9;

	//发送消息
	public static final int WIFI_MESSAGE_SEND_MESSAGE = 11;

	//WIFI回复信息
	public static final int WIFI_MESSAGE_RESPONSE_MESSAGE = 12;

	//WIFI离线
	public static final int WIFI_MESSAGE_OFFLINE = 13;


	/**
	 * Every method here is called from RiCiWifiHandler.handleMessage, so it runs on the handler's
	 * thread, and only after SetWifiServerCallback has stored a non-null callback.
	 */
	public interface WifiServerCallback{

		//回调WIFI服务配置参数
		void OnSendBroadcaseFinish(ArrayList<Device> foundDeviceLists);

		//回调WIFI联网结果
		void OnDiscoveryDevice(Device deviceEntity , int reponseState  );

		//WIFI服务回复的消息
		void OnWifiMessageResponse(String message);

		//离线回调
		void OnDeviceOffline(Device deviceEntity);

	}




	//静态单例
	public static volatile RiCiWifiServer mRiCiWifiServer = null;

	//应用程序上下文
	private Context mContext = null;

	//是否初始化
	private boolean isInit = false;

	//切换Wifi热点状态
	private SwitchDeviceState switchDeviceState = null;

	//wifi组播线程
	private SendWifiBroadcast sendWifiBroadcast = null;

	//连接存储链表
	private HashMap<String , WifiConnecte> wifiConnecteHashMap = new HashMap<String , WifiConnecte>();

	//当前wifi socket
	private WifiConnecte wifiConnecte = null;

	//WIFI回调消息
	private WifiServerCallback wifiServerCallback = null;

	//Wifi通讯Handler
	private RiCiWifiHandler riCiWifiHandler = null;

	//消息
	private Message message = null;

	//设备type int
	private int deviceTypeInt = -1;

	/**
	 * The device type, factory name, product name and user id fields are only stored and returned;
	 * no method in this class reads them.
	 */
	public  int getDeviceTypeInt() {
		return deviceTypeInt;
	}

	public  void setDeviceTypeInt(int deviceTypeInt) {
		this.deviceTypeInt = deviceTypeInt;
	}

	//厂家
	private String factoryNameString = null;

	public  String getFactoryNameString() {
		return factoryNameString;
	}

	public  void setFactoryNameString(String factoryNameString) {
		this.factoryNameString = factoryNameString;
	}

	//产品名称
	private String produceNameString = null;

	public  String getProduceNameString() {
		return produceNameString;
	}

	public  void setProduceNameString(String produceNameString) {
		this.produceNameString = produceNameString;
	}


	//本次连接Device
	private Device linkDeviceEntity = null;


	//WIFI连接服务实现
	public RiCiWifiServer(){
		// The no-argument Handler constructor binds to the Looper of the thread that creates this
		// object, so every handleMessage case runs on that thread, and that thread must already
		// have a Looper.
		riCiWifiHandler = new RiCiWifiHandler();

	}

	//获取单例
	public static RiCiWifiServer getInstance() {
		// Double-checked locking on the volatile field creates only one shared instance. The
		// constructor is public, though, and an object built directly gets its own handler and
		// connection map.
		if(mRiCiWifiServer==null){
			synchronized (RiCiWifiServer.class) {
				if(mRiCiWifiServer==null){
					mRiCiWifiServer = new RiCiWifiServer();
				}

			}
		}
		return mRiCiWifiServer;
	}


	//配置wifi过程

	/**
	 * 发送设定 Wifi的SSID 和密码
	 * @param ssid Wifi名称
	 * @param wifiPassword 密码
	 */
	public void scanDevice(String ssid, String wifiPassword , Context context){

		this.mContext = context;

		// A new SwitchDeviceState is made on every call, and the old one is dropped. It gets the
		// shared handler so its progress messages reach handleMessage.
		switchDeviceState = new SwitchDeviceState(mContext);
		switchDeviceState.setMainHandler(riCiWifiHandler);

		sendWifiPwdToDevice(ssid,wifiPassword);
	}

	/**
	 * 搜索一次设备
	 * 手动调用方法
	 * @param waitTime 延时时间
	 * 	 搜索所有设备
	 */
	public void searchAllDevice(int waitTime){
		searchDevice(waitTime ,  null);
	}

	/**
	 * 搜索一次设备
	 * 主动调用方式
	 * @param waitTime 延时时间
	 * @param deviceMaString 搜索设备
	 *	  0输入设备的MA  搜索设置的设备
	 */
	public void searchDevice(int waitTime , String deviceMaString){
		// The shared message field is reused. Posting, rather than calling, means the broadcast
		// starts on the handler thread. For example, searchDevice(3000, "AB") queues
		// SEND_BROADCAST with arg1 = 3000 and obj = "AB", which becomes
		// sendWifiBoradcasePrivate(3000, "AB"). A null string searches for all devices.
		if(riCiWifiHandler!=null){
			message = riCiWifiHandler.obtainMessage();
			message.what = WIFI_MESSAGE_SEND_BROADCAST;
			message.arg1 = waitTime;
			message.obj = deviceMaString;
			message.sendToTarget();
		}

	}

	/**
	 * 连接设备
	 * @param  deviceEntity 设备实体
	 */
	public void genDeviceSocket(Device deviceEntity){

		// This method never adds to the map; only the handler's socket-result cases do that. Two
		// calls for the same unregistered serial therefore build two WifiConnecte objects, and the
		// handler closes whichever one is replaced.
		if(!wifiConnecteHashMap.containsKey(deviceEntity.getSerial())){
			WifiConnecte wConnecte = new WifiConnecte(mContext, deviceEntity );
			wConnecte.setActivityHandler(riCiWifiHandler);
			wConnecte.genSocket();

		}else{
			wifiConnecte = wifiConnecteHashMap.get(deviceEntity.getSerial());
			// An already registered connection is rebuilt only when its socket no longer reports
			// as connected.
			if(!wifiConnecte.checkConnectedSocket()){
				wifiConnecte.genSocket();
			}
		}

	}
	/**
	 * 发送本地消息
	 * @param deviceEntity 设备实体
	 * @param message 消息内容
	 */
	public void sendLocalMessage(Device deviceEntity , String message){
		// If the serial has no connection or its socket is down, the message is dropped without
		// any error or callback.
		wifiConnecte =  wifiConnecteHashMap.get(deviceEntity.getSerial());
		if(wifiConnecte!=null){
			if(wifiConnecte.checkConnectedSocket()){
				wifiConnecte.sendSocketMessage(message);
			}
		}

	}

	/**
	 * 发送远程控制消息
	 */
	public void sendRemoteMessage(Device deviceEntity , String message){

	}

	/**
	 * 添加Wifi服务配置结果回调函数
	 * @param wifiServerCallback wifi服务回调
	 */
	public void SetWifiServerCallback(WifiServerCallback wifiServerCallback){
		this.wifiServerCallback = wifiServerCallback;
	}


	/**
	 * 删除设备
	 */
	public void deleteDevice(Device deviceEntity){
		// The socket is closed before the entry is removed, so the connection being dropped is not
		// left open.
		if(wifiConnecteHashMap.containsKey(deviceEntity.getSerial())){
			wifiConnecte =  wifiConnecteHashMap.get(deviceEntity.getSerial());
			wifiConnecte.exitCurrentSocket();
			wifiConnecteHashMap.remove(deviceEntity.getSerial());
		}
	}

	public void exitAllDeviceSocket(){

		// Each socket is closed, but the entries stay in the map. After this, genDeviceSocket
		// finds them and rebuilds only those whose checkConnectedSocket fails.
		Iterator iter = wifiConnecteHashMap.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry entry =(Map.Entry)iter.next();
			wifiConnecte = (WifiConnecte) entry.getValue();
			if(wifiConnecte!=null){
				wifiConnecte.exitCurrentSocket();
			}

		}
	}

	//Wifi Handler消息处理器
	class RiCiWifiHandler extends Handler{

		public RiCiWifiHandler() {
		}

		public RiCiWifiHandler(Looper looper) {
			super(looper);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case WIFI_MESSAGE_SCAN_WIFI_AP:

					break;
				case WIFI_MESSAGE_SWITCH_NEXT_AP:

					break;
				case WIFI_MESSAGE_SEND_WIFI_INFO_TO_AP:

					break;
				case WIFI_MESSAGE_SCAN_AP_FINISH:
					// Re-posts SEND_BROADCAST to this handler with wait time -1 and no filter, so
					// the search runs as a later message rather than inside this one.
					searchAllDevice(-1);
					break;
				case WIFI_MESSAGE_SEND_BROADCAST_FINISH:

					// When no callback is set, the found devices are neither connected nor
					// reported. Each device gets genDeviceSocket before the list is reported.
					if(wifiServerCallback!=null && msg.obj!=null && msg.obj instanceof ArrayList<?>){
						ArrayList<Device> allDeviceEntitys = (ArrayList<Device>)msg.obj;
						for(Device device : allDeviceEntitys){
							genDeviceSocket(device);
						}
						wifiServerCallback.OnSendBroadcaseFinish(allDeviceEntitys);

					}
					break;
				case WIFI_MESSAGE_SEND_BROADCAST:
					Log.d(TAG, "WIFI_MESSAGE_SEND_BROADCAST");
					// Each search builds a new SendWifiBroadcast. Its results come back to this
					// handler as SEND_BROADCAST_FINISH.
					sendWifiBroadcast = new SendWifiBroadcast(mContext);
					sendWifiBroadcast.setWifiServerHandler(riCiWifiHandler);
					if(msg.obj==null){
						sendWifiBroadcast.sendWifiBoradcasePrivate(msg.arg1, null);
					}else{
						sendWifiBroadcast.sendWifiBoradcasePrivate(msg.arg1, String.valueOf(msg.obj));
					}
					break;
				case WIFI_MESSAGE_SEND_MESSAGE:

					break;
				case WIFI_MESSAGE_DISCOVER_DEVICE:
					if(wifiServerCallback!=null){
						// For a known serial, success is reported at once. An unknown serial first
						// gets a socket, and the report comes from the GEN_NEW_SOCKET_RESPONSE
						// case. A non-Device obj reports failure using the previously linked
						// device, which is null if none was ever found.
						if(msg.obj!=null && msg.obj instanceof Device){
							linkDeviceEntity = (Device) msg.obj;
							if(!wifiConnecteHashMap.containsKey(linkDeviceEntity.getSerial())){
								genDeviceSocketResponse(linkDeviceEntity);
							}else{
								wifiServerCallback.OnDiscoveryDevice(linkDeviceEntity , RESPONSE_RESULT_SUCCESS);
							}
						}else{
							wifiServerCallback.OnDiscoveryDevice(linkDeviceEntity , RESPONSE_RESULT_FAILTH);
						}
					}
					break;
				case WIFI_MESSAGE_GEN_NEW_SOCKET:// 与设备建立Socket连接

					if((msg.arg1 == RESPONSE_RESULT_SUCCESS) &&(msg.obj!=null) && msg.obj instanceof  WifiConnecte){
						WifiConnecte wifiConnecte = (WifiConnecte)msg.obj;
						// an earlier connection to the same device is closed, not left open untracked
						WifiConnecte old = wifiConnecteHashMap.put(wifiConnecte.getDeviceEntity().getSerial(), wifiConnecte);
						if(old!=null && old!=wifiConnecte){
							old.exitCurrentSocket();
						}
					}
					break;
				case WIFI_MESSAGE_GEN_NEW_SOCKET_RESPONSE:// 与设备建立Socket连接
					if((msg.arg1 == RESPONSE_RESULT_SUCCESS) &&(msg.obj!=null) && msg.obj instanceof  WifiConnecte){
						WifiConnecte wifiConnecte = (WifiConnecte)msg.obj;
						// Map.put returns the previous entry for the serial. That entry is closed
						// unless it is the same object being stored again.
						WifiConnecte old = wifiConnecteHashMap.put(wifiConnecte.getDeviceEntity().getSerial(), wifiConnecte);
						if(old!=null && old!=wifiConnecte){
							old.exitCurrentSocket();
						}
					}
					// arg1 is passed through as the result, for the device of the connection in obj.
					if(wifiServerCallback!=null){
						// The callback fires on failure as well. For example, arg1 = 1 gives
						// OnDiscoveryDevice(device, RESPONSE_RESULT_FAILTH) and leaves the map
						// unchanged.
						wifiServerCallback.OnDiscoveryDevice(msg.obj instanceof WifiConnecte
								? ((WifiConnecte)msg.obj).getDeviceEntity() : linkDeviceEntity , msg.arg1);
					}
					break;
				case WIFI_MESSAGE_RESPONSE_MESSAGE:
					//设备回复消息
					if(wifiServerCallback!=null && msg.obj!=null ){
						wifiServerCallback.OnWifiMessageResponse(String.valueOf(msg.obj));
					}
					break;
				case WIFI_MESSAGE_OFFLINE:

					// The socket is closed and the entry removed before the callback, so the
					// listener already sees the device as disconnected. Without a callback nothing
					// is cleaned up.
					if(wifiServerCallback!=null && msg.obj!=null  && msg.obj instanceof Device){
						Device device = (Device) msg.obj;
						WifiConnecte wConnecte = wifiConnecteHashMap.get(device.getSerial());
						if(wConnecte!=null){
							wConnecte.exitCurrentSocket();
							wifiConnecteHashMap.remove(device.getSerial());
						}

						wifiServerCallback.OnDeviceOffline(device);
					}
					break;
				default:
					break;
			}
		}
	}



	/**
	 * 发送扫描Device消息
	 * @param ssid Wifi名称
	 * @param wifiPassword 密码
	 */
	public void sendWifiPwdToDevice(String ssid , String wifiPassword){
		// Needs switchDeviceState from scanDevice. The BSSID is read from the access point the
		// phone is joined to at call time. SCAN_WIFI_AP goes to switchDeviceState, not to this
		// class's handler, whose case for it is empty.
		switchDeviceState.setWifiPWD(wifiPassword);
		switchDeviceState.setWifiName(ssid);
		switchDeviceState.setWifiAddress(WifiUtil.getBSSID(mContext));
		if(switchDeviceState!=null){
			Message msg = new Message();
			msg.what = WIFI_MESSAGE_SCAN_WIFI_AP;
			switchDeviceState.sendMessage(msg);
		}

	}


	/**
	 * 生成Socket响应服务
	 * @param deviceEntity 生成Socket连接
	 */
	private void genDeviceSocketResponse(Device deviceEntity ){

		// Same lookup-or-create logic as genDeviceSocket, but it calls genSocketResponse. This is
		// the variant the handler's discover case uses for serials it has not seen yet.
		if(!wifiConnecteHashMap.containsKey(deviceEntity.getSerial())){
			WifiConnecte wConnecte = new WifiConnecte(mContext, deviceEntity);
			wConnecte.setActivityHandler(riCiWifiHandler);
			wConnecte.genSocketResponse();

		}else{
			wifiConnecte = wifiConnecteHashMap.get(deviceEntity.getSerial());
			if(!wifiConnecte.checkConnectedSocket()){
				wifiConnecte.genSocketResponse();
			}
		}



	}



	//用户ID解析中临时变量
	private int currentUserId = -1;

	public int getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(int currentUserId) {
		this.currentUserId = currentUserId;
	}





}
