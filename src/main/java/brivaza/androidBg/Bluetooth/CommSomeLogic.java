/*
 * Stateless static helpers that turn bottle ids, record counts and cloud results into small
 * integer codes for callers to branch on. Each method tests its cases in a fixed order, so the
 * first matching rule wins.
 */
package brivaza.androidBg.Bluetooth;

public class CommSomeLogic {
	
	/*
	 * 获取一次血糖信息后对设备中存储的离线数据相关逻辑判断
	 * bottleID //当前用户在设备内的BottleID
	
	 * numMemoryData //获取离线数据前设备中已有的离线数据数量
	 * return SomeLogicInformation.result
	 */
	public static int memoryDataManage(int bottleID,int numMemoryData) {
		
		// A zero bottle id wins over any count: (0, 5) gives 0, (5, 0) gives 1, (5, 3) gives 2.
		if (bottleID == 0) {
			return 0;

		} else if (numMemoryData == 0) {
			return 1;

		} else if (numMemoryData != 0) {
			return 2;
		}
		return 2;
	}

	/*
	 * 获取一次血糖信息后判断设备内部和apk用户BottleID是否一致
	 * bottleIDBG //当前用户在设备内的BottleID
	
	 * bottleIDUser //apk用户的BottleID
	 * return SomeLogicInformation.result
	 */
	public static int bottleIDManage(int bottleIDBG, int bottleIDUser, int codeBG, int codeUser) {
		// Device id 0 is checked first, then equality, then codeUser: device 7, user 7, codeUser
		// -1 gives 1, not 2; device 7, user 8, codeUser 5 gives 3. codeBG is not consulted.
		if (bottleIDBG == 0) {
			//设备内的bottleID的bottleID为空（0，clear mode或者建立的新设备）,app将用户bottleID写入设备，可以直接将用户bottleID写入设备
			return 0;
		} else if (bottleIDBG == bottleIDUser) {
			//设备内的bottleID与用户一致
			return 1;
		} else if (-1 == codeUser) {
			//用户本地保存的codeDate为空
			return 2;
		} else if (codeUser == 0 ) {
			//用户本地保存的codeDate为0，设备已经开瓶，并且更换试纸
			return 4;
		} else {
			//设备内的bottleID，与用户的bottleID不同，进行开瓶
			return 3;
		}
	}

	/*
	 * 判断设备内药瓶是否为空，若为空则说明是无主设备，可以直接注册
	 * bottleIdBG:bg5获取的bottleId
	 * result: 
	 *        1:	bottleIdBG有效
	 *        0：	bottleIdBG为空
	 */
    public static int bottleIdIsEmpty(int bottleIdBG) {
    	if(bottleIdBG==0){
    		return 0;
    	}
        return 1;
    }
	
	/*
	 * 判断设备内药瓶ID与当前用户ID是否一致，若为一致，则可以直接打开试纸仓，反之，则需要梯子解析
	 * bottleIdBG:bg5获取的bottleId
	 * bottleIdUser：当前用户
	 * result: 
	 *        0:	未使用设备自带试纸、bottleId无效或不一致
	 *        1：bottleId一致					
	 */
    public static int manageBottleId(int bottleIdBG, int bottleIdUser) {
        // Two zero ids give 0, not a match; only equal non-zero ids give 1.
        if (bottleIdBG == 0 || bottleIdUser == 0) {
        	//未使用设备自带试纸或bottleId均无效
            return 0;
        } else if (bottleIdBG == bottleIdUser) {
            //bottleId一致
            return 1;
        } else {
            //bottleId不一致
            return 0;
        }
    }

    /*
     * 将返回值翻译，便于在UI线程中处理
     * result：
     *         1： 通信成功
     *         0： 网络异常
     *         -1：其他状态码
     */
    public static int manageCloudMsg(int result) {
        // Any value other than 1 or 0, e.g. 500, maps to -1.
        if (1 == result) {
            //成功
            return 1;
        } else if (0 == result) {
            //返回值为0，认为是网络出问题
            return 0;
        } else {
            //认为是服务器返回了其他异常状态
            return -1;
        }
    }
    
}
