/*
 * Wraps a pgLibJNINode peer node so an Android app can log in to a connect server, manage an
 * account's device list and exchange byte or string messages with devices addressed as "_DEV_"
 * peer objects. Initialize configures and starts the node and sends a login request. Replies and
 * incoming requests come back through pgLibDevTcpNodeProc into NodeOnReply and NodeOnExtRequest,
 * which dispatch on the request's param tag or the target object and report to the
 * OnEventListener. The m_bLogined flag gates the account calls, and the member and online lists
 * cached from query replies feed DeviceList. Retries and relogins are queued as "(Act){...}"
 * strings in a one-second java.util.Timer, which TimerRun counts down and hands to TimerProc;
 * Initialize and Clean must run on the main thread.
 */
package com.briletor.android.devtcp;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.briletor.plugin.lib.pgLibJNINode;
import com.briletor.plugin.lib.pgLibJNINodeProc;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one node per instance: Open, Close and Send do nothing until Initialize has created the
 * node, account calls do nothing until a login reply succeeds, and Clean tears everything down.
 */
public class pgLibDevTcp {
    /**
     * Appended after a dot to the node library's version, minus its first character, in the (Ver)
     * field of the login param; for example, a version string "v12" would give "(Ver){12.5}".
     */
    private final static String DEV_TCP_VER = "5";

    // callback interfaces
    public interface OnEventListener {
        /**
         * Actions raised include Login, LoginTemp, Logout, MemberUpdate, OnlineUpdate, Connect,
         * Disconnect, Online, Offline and the *Reply actions; data holds an error code as decimal
         * text where one applies, and peer is the server object name, a device ID, a user name or
         * empty.
         */
        abstract public void event(String action, String data, String peer);
        /**
         * Called from PeerAgentMsg with the device ID (its "_DEV_" prefix removed) and the bytes
         * decoded from a "HEX:" message; a message whose hex does not decode is dropped without a
         * call.
         */
        abstract public void receive(String dev, byte[] data);
        /**
         * Receives the text after the "STR:" prefix unchanged.
         */
        abstract public void receiveStr(String dev, String data);
    }

    // member variables
    private OnEventListener m_eventListener = null;

    /**
     * Null before Initialize and after Clean; Open, Close and Send return early while it is null.
     */
    public pgLibJNINode m_Node = null;
    /**
     * Installed as the node's NodeProc in NodeStart so that replies and external requests reach
     * NodeOnReply and NodeOnExtRequest.
     */
    public pgLibDevTcpNodeProc m_NodeProc = null;

    /**
     * Supplies the numeric suffixes of generated self object names and the cookies of timer slots.
     */
    private Random m_Random = new Random();

    // server
    private String m_sObjSvr = "pgConnectSvr";

    /**
     * The object name this node logs in as: "_TMP_<n>" when no user is given or after login error
     * 8, otherwise "_TCP_<user>_<n>". NodeOnExtRequest treats requests addressed to it as server
     * messages.
     */
    private String m_sObjSelf = "";
    private String m_sUser = "";
    private String m_sPass = "";
    /**
     * Replaced by NodeRedirect, which clears it when the server name changes so that a SvrAddr
     * given in the same redirect is then applied.
     */
    private String m_sSvrAddr = "";
    private String m_sRelayAddr = "";
    /**
     * Passed to the node as its P2PTryTime option in NodeStart.
     */
    private int m_iP2PTryTime = 0;

    /**
     * Remembered by Register so that RegisterReply can switch the session to the new account once
     * the server accepts it.
     */
    private String m_sRegUser = "";
    private String m_sRegPass = "";

    /**
     * Set only by a successful NodeLoginReply that carries no redirect, and cleared by NodeLogout;
     * account and device-list calls refuse to run while it is false.
     */
    private boolean m_bLogined = false;

    // control view
    private SurfaceView m_View = null;

    // member list
    private String m_sListGroupMember = "";

    // online list
    private String m_sListGroupOnline = "";

    // timer
    private ArrayList<TimerItem> m_listTimer = new ArrayList<TimerItem>();
    /**
     * Created lazily by TimerStart and cancelled and nulled by TimerRun, TimerStop or TimerClean
     * once no slot is waiting.
     */
    private Timer m_timer = null;
    private pgTimerTask m_timerTask = null;

    // get functions
    public pgLibJNINode GetNode()
    {
        return m_Node;
    }

    /**
     * event listener
     * @param listener listener of events and received data.
     */
    public void SetEventListener(OnEventListener listener)
    {
        // Replaces any earlier listener; with null, EventProc and PeerAgentMsg drop events and
        // received data.
        m_eventListener = listener;
    }

    /**
     * Initialize node.
     * @param sUser user name of client, can be empty string.
     * @param sPass password.
     * @param sSvrAddr server address.
     * @param sRelayAddr relay address.
     * @param iP2PTryTime p2p detect time.
     * @param oCtx application context.
     * @return true if execute success.
     */
    public boolean Initialize(String sUser, String sPass, String sSvrAddr, String sRelayAddr, int iP2PTryTime, Context oCtx)
    {
        boolean bRet = false;
        try {
            do {
                // Any other thread gets false before any state changes.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    OutString("pgLibDevTcp.Initialize: Must call to this function in main UI thread !!");
                    break;
                }
                if (sUser.length() > 100) {
                    OutString("pgLibDevTcp.Initialize: User name too long !");
                    break;
                }
                // initialize static lib
                if (!pgLibJNINode.Initialize(oCtx)) {
                    // If the native library fails to load, Initialize ends before any field is
                    // set.
                    OutString("pgLibDevTcp.Initialize: Load briletor middle ware failed !");
                    break;
                }

                m_sUser = sUser;
                m_sPass = sPass;
                m_sSvrAddr = sSvrAddr;
                m_sRelayAddr = sRelayAddr;
                // A fresh node and proc are created on every successful call, and the proc is
                // handed to the node in NodeStart.
                m_Node = new pgLibJNINode();
                m_NodeProc = new pgLibDevTcpNodeProc();

                // Clean empties m_sObjSvr and NodeRedirect may rename it, so the default name is
                // restored before NodeStart builds the Server option from it.
                m_sObjSvr = "pgConnectSvr";
                m_sObjSelf = "";

                m_bLogined = false;

                m_sUser = sUser;
                m_sPass = sPass;
                m_sSvrAddr = sSvrAddr;
                m_sRelayAddr = sRelayAddr;
                m_iP2PTryTime = iP2PTryTime;

                // An empty user logs in under a temporary "_TMP_" name; NodeLoginReply then raises
                // LoginTemp instead of Login and skips the member and online queries.
                if (sUser.equals(""))
                    m_sObjSelf = UserTempGen();
                else
                    m_sObjSelf = UserClientGen(sUser);

                // start briletor node
                if (!NodeStart()) {
                    OutString("pgLibDevTcp.Initialize: Node start failed.");
                    Clean();
                    break;
                }

                // create control view
                m_View = (SurfaceView)m_Node.WndNew(0, 0, 40, 30);
                if (m_View == null) {
                    OutString("pgLibDevTcp.Initialize: create ctrl view failed.");
                    Clean();
                    break;
                }
                m_View.setVisibility(View.GONE);

                bRet = true;
            } while (false);
        } catch (Exception ex) {
            // Any exception, such as a NullPointerException from sUser.length() on a null user,
            // ends in false after Clean.
            bRet = false;
            OutString("pgLibDevTcp.Initialize: ex=" + ex.toString());
            Clean();
        }
        return bRet;
    }

    /**
     * clean
     */
    public void Clean()
    {
        try {
            do {
                // Off the main thread nothing is released.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    OutString("pgLibDevTcp.Clean: Must call to this function in main UI thread !!");
                    break;
                }
                // The view is deleted while m_Node still exists, because NodeStop below also needs
                // it to send the logout request.
                if (m_Node != null)
                    m_Node.WndDelete();

                // NodeStop sends the logout request, drops every timer slot and stops the node; it
                // returns at once when m_Node is null, for example on a second Clean.
                NodeStop();

                m_sObjSvr = "";
                m_sObjSelf = "";

                if (m_Node != null)
                {
                    m_Node.Stop();
                    m_Node = null;
                }
                m_NodeProc = null;

                // Releases the library state loaded by pgLibJNINode.Initialize, so Initialize must
                // run again before this instance is used.
                pgLibJNINode.Clean();
            } while (false);
        } catch (Exception ex) {
            OutString("pgLibDevTcp.Clean: ex=" + ex.toString());
        }
    }

    /**
     * open connection to specify device.
     * @param sDevID device ID of target device.
     * @return true if execute success.
     */
    public boolean Open(String sDevID)
    {
        boolean bRet = false;
        do {
            if (m_Node == null)
                break;

            // A device is addressed by the node object "_DEV_" plus its ID; Close, Send and
            // SendStr build the same name.
            String sUserDev = "_DEV_" + sDevID;

            // An empty class means no object of that name exists yet.
            String sClass = m_Node.ObjectGetClass(sUserDev);
            if (!sClass.equals("")) {
                // object already exist
                if (sClass.equals("PG_CLASS_Peer")) {
                    m_Node.ObjectSync(sUserDev, "", 1);
                    bRet = true;
                    break;
                }
                // An object of another class under that name is deleted so that the peer object
                // can be added in its place.
                m_Node.ObjectDelete(sUserDev);
            }
            // Connection state arrives later as Connect or Disconnect events from PeerSync; true
            // only means the peer object was added or resynced.
            if (m_Node.ObjectAdd(sUserDev, "PG_CLASS_Peer", "", 0x00010000))
                bRet = true;
        } while (false);

        return bRet;
    }

    /**
     * close connection to specify device.
     * @param sDevID device ID of target device.
     */
    public void Close(String sDevID)
    {
        do {
            if (m_Node == null)
                break;

            // Deleting the peer object is the whole close; nothing is sent to the device first.
            String sUserDev = "_DEV_" + sDevID;
            m_Node.ObjectDelete(sUserDev);
        } while (false);
    }

    /**
     * send data to specify device.
     * @param sDevID device ID of target device.
     * @param byData data to be send.
     * @return true if execute success.
     */
    public boolean Send(String sDevID, byte[] byData)
    {
        boolean bRet = false;
        do {
            if (m_Node == null)
                break;

            String sUserDev = "_DEV_" + sDevID;

            // Bytes travel as text, "HEX:" plus two upper-case hex digits per byte; for example,
            // {0x1F, 0xA0} becomes "HEX:1FA0", the format PeerAgentMsg parses back with HexToByte.
            String sMsg = "HEX:" + ByteToHex(byData);
            // The message is OML-encoded into a (Data) field with an empty (Peer) field and sent
            // as method 45, the same method NodeOnExtRequest routes to PeerAgentMsg for incoming
            // data.
            String sDataIn = "(Peer){}(Data){" + m_Node.omlEncode(sMsg) + "}";
            int iErr = m_Node.ObjectRequest(sUserDev, 45, sDataIn, "pgLibDevTcp.SendHex");
            // Any positive return counts as failure; error 6 also triggers an ObjectSync of the
            // peer object, but the call still returns false.
            if (iErr > 0) {
                if (iErr == 6) {
                    m_Node.ObjectSync(sUserDev, "", 1);
                }
            }
            else {
                bRet = true;
            }
        } while (false);

        return bRet;
    }

    /**
     * send string to specify device.
     * @param sDevID device ID of target device.
     * @param sData string to be send.
     * @return true if execute success.
     */
    public boolean SendStr(String sDevID, String sData)
    {
        boolean bRet = false;
        do {
            if (m_Node == null)
                break;

            String sUserDev = "_DEV_" + sDevID;

            // Takes the same path as Send, except that the text follows a "STR:" prefix and is not
            // hex-converted.
            String sMsg = "STR:" + sData;
            String sDataIn = "(Peer){}(Data){" + m_Node.omlEncode(sMsg) + "}";
            int iErr = m_Node.ObjectRequest(sUserDev, 45, sDataIn, "pgLibDevTcp.SendStr");
            if (iErr > 0) {
                if (iErr == 6) {
                    m_Node.ObjectSync(sUserDev, "", 1);
                }
            }
            else {
                bRet = true;
            }
        } while (false);

        return bRet;
    }

    /**
     * set the net mode of server peer network.
     * @param iMode net mode, no greater than 2.
     * @return true if execute success.
     */
    public boolean ServerNetMode(int iMode)
    {
        boolean bRet = false;
        do {
            // Modes above 2 are refused; there is no lower bound check here.
            if (iMode > 2)
                break;

            String sClass = m_Node.ObjectGetClass(m_sObjSvr);
            if (sClass.equals("")) {
                // not exist
                OutString("pgLibDevTcp.ServerNetMode: Server peer object is invalid");
                break;
            }

            // Sets item 4 of the server object through method 2 with an empty param tag, which
            // matches none of NodeOnReply's branches.
            int iErr = m_Node.ObjectRequest(m_sObjSvr, 2, "(Item){4}(Value){" + iMode + "}", "");
            if (iErr > 0) {
                OutString("pgLibDevTcp.ServerNetMode: iErr=" + iErr);
                break;
            }
            bRet = true;
        } while (false);
        return bRet;
    }

    /**
     * send register sms code
     * @param sPhoneNumber phone number
     * @return true if execute success.
     */
    public boolean SendSMSCode(String sPhoneNumber)
    {
        boolean bRet = false;
        do {
            if (!m_bLogined) {
                OutString("pgLibDevTcp.SendSMSCode: Not login!");
                break;
            }
            //SendSMSCode(26)
            String sData = "26:(Number){" + m_Node.omlEncode(sPhoneNumber) + "}";
            // Account commands go to the server object as method 35 with the command number
            // prefixed to the data. The param is the tag NodeOnReply matches to route the reply,
            // which here raises the SendSMSCodeReply event; true only means the node accepted the
            // request.
            int iErr = m_Node.ObjectRequest(m_sObjSvr, 35, sData, "SendSMSCode");
            if (iErr > 0) {
                OutString("pgLibDevTcp.SendSMSCode, iErr=" + iErr);
                break;
            }
            bRet = true;
        } while (false);
        return bRet;
    }
    /**
     * register new account
     * @param sUser user name
     * @param sPass password
     * @param sSMSCode sms code
     * @return true if execute success.
     */
    public boolean Register(String sUser, String sPass, String sSMSCode/*sms code*/)
    {
        boolean bRet = false;
        do {
            if (!m_bLogined) {
                OutString("pgLibDevTcp.Register: Not login!");
                break;
            }

            // Client accounts carry the "_TCP_" prefix on the server, the same prefix
            // UserClientGen puts on self object names.
            String sUserClt = "_TCP_" + sUser;

            //Register(17)
            String sData = "17:(User){" + m_Node.omlEncode(sUserClt) + "}(Pass){" + m_Node.omlEncode(sPass) + "}(Code){"+ m_Node.omlEncode(sSMSCode) + "}";
            // The param carries the prefixed name after "Register:"; RegisterReply strips both to
            // recover the plain user name and compare it with m_sRegUser.
            String sParam = "Register:" + sUserClt;
            int iErr = m_Node.ObjectRequest(m_sObjSvr, 35, sData, sParam);
            if (iErr > 0) {
                OutString("pgLibDevTcp.Register, iErr=" + iErr);
                break;
            }
            // Stored only when the request was accepted, so that a later successful RegisterReply
            // for this user can log in with these credentials.
            m_sRegUser = sUser;
            m_sRegPass = sPass;
            bRet = true;
        } while (false);
        return bRet;
    }

    /**
     * unregister one account
     * @param sUser account of client user.
     */
    public void Unregister(String sUser)
    {
        do {
            if (!m_bLogined) {
                OutString("pgLibDevTcp.Unregister: Not login!");
                break;
            }

            // Uses the same "_TCP_" naming as Register.
            String sUserClt = "_TCP_" + sUser;

            //Unregister(18)
            String sData = "18:(User){" + m_Node.omlEncode(sUserClt) + "}";
            // UnregisterReply recovers the user name from this tag; the caller gets no return
            // value, and a send failure is only logged.
            String sParam = "Unregister:" + sUserClt;
            int iErr = m_Node.ObjectRequest(m_sObjSvr, 35, sData, sParam);
            if (iErr > 0) {
                OutString("pgLibDevTcp.Unregister, iErr=" + iErr);
                break;
            }

        } while (false);
    }

    /**
     * Modify account password.
     * @param sNewPass new password.
     * @return true if execute success.
     */
    public boolean ModifyPass(String sNewPass)
    {
        boolean bRet = false;
        do {
            if (!m_bLogined) {
                OutString("pgLibDevTcp.ModifyPass: Not login!");
                break;
            }

            //ModifyPass(27)
            String sData = "27:(Pass){" + m_Node.omlEncode(sNewPass) + "}";
            // Only the later ModifyPassReply event tells whether the change took effect on the
            // server.
            int iErr = m_Node.ObjectRequest(m_sObjSvr, 35, sData, "ModifyPass");
            if (iErr > 0) {
                OutString("pgLibDevTcp.ModifyPass, iErr=" + iErr);
                break;
            }
            bRet = true;
        } while (false);
        return bRet;
    }

    /**
     * Add one device to current account.
     * @param sDevID device ID of the device.
     * @param sPass connection password.
     * @return true if execute success.
     */
    public boolean DeviceAdd(String sDevID, String sPass)
    {
        boolean bRet = false;
        do {
            if (!m_bLogined) {
                OutString("pgLibDevTcp.DeviceAdd: Not login!");
                break;
            }

            // The "_DEV_" object name goes both into the command and into the param tag, from
            // which DeviceAddReply strips the prefixes to report the plain ID.
            String sUserDev = "_DEV_" + sDevID;

            //DeviceAdd(19)
            String sData = "19:(UserDev){" + m_Node.omlEncode(sUserDev) + "}(Pass){" + m_Node.omlEncode(sPass) + "}";
            String sParam = "DeviceAdd:" + sUserDev;
            // On success, DeviceAddReply re-queries the member list, so the device shows in
            // DeviceList after the next MemberUpdate event.
            int iErr = m_Node.ObjectRequest(m_sObjSvr, 35, sData, sParam);
            if (iErr > 0) {
                OutString("pgLibDevTcp.DeviceAdd, iErr=" + iErr);
                break;
            }
            bRet = true;
        } while (false);
        return bRet;
    }

    /**
     * Delete one device from account.
     * @param sDevID device ID of the device.
     */
    public void DeviceDelete(String sDevID)
    {
        do {
            if (!m_bLogined) {
                OutString("pgLibDevTcp.DeviceDelete: Not login!");
                break;
            }

            String sUserDev = "_DEV_" + sDevID;

            //DeviceDelete(20)
            String sData = "20:(UserDev){" + m_Node.omlEncode(sUserDev) + "}";
            // On success, DeviceDeleteReply re-queries the member list, and only that refresh
            // removes the device from DeviceList results.
            String sParam = "DeviceDelete:" + sUserDev;
            int iErr = m_Node.ObjectRequest(m_sObjSvr, 35, sData, sParam);
            if (iErr > 0) {
                OutString("pgLibDevTcp.DeviceDelete, iErr=" + iErr);
                break;
            }
        } while (false);
    }

    /**
     * Get the member list of current group.
     * @return device list, null if failed. The first letter of each item stand for device
     *         status, '+' for device online, '-' for device offline.
     */
    public String[] DeviceList()
    {
        String[] sRet = null;
        try {
            do {
                if (!m_bLogined) {
                    OutString("pgLibDevTcp.DeviceList: Not login");
                    break;
                }
                // count
                int iSize = 0;
                // The first pass counts the elements of the cached member list by reading indices
                // until an empty element comes back, so that the array can be sized.
                while (true)
                {
                    String sEle = m_Node.omlGetEle(m_sListGroupMember, "", 1, iSize);
                    if (sEle.equals(""))
                        break;
                    iSize++;
                }
                // An empty or not yet received list returns null, not an empty array.
                if (iSize <= 0)
                    break;

                sRet = new String[iSize];
                int iInd = 0;
                // The second pass walks the same indices. Each element's name is the device's peer
                // object, reported without "_DEV_" and prefixed by "+" if GroupDeviceIsOnline
                // finds it in the cached online list; for example, an online "_DEV_1234" gives
                // "+1234".
                while (true)
                {
                    String sEle = m_Node.omlGetEle(m_sListGroupMember, "", 1, iInd);
                    if (sEle.equals(""))
                        break;
                    String sGroup = m_Node.omlGetName(sEle, "");
                    String sDeviceUser = GetDevIDFromPeer(sGroup);
                    if (GroupDeviceIsOnline(sGroup))
                        sRet[iInd] = "+" + sDeviceUser;
                    else
                        sRet[iInd] = "-" + sDeviceUser;
                    iInd++;
                }
            } while (false);
        } catch (Exception ex) {
            OutString("pgLibDevTcp.DeviceList: ex=" + ex.toString());
        }
        return sRet;
    }

    /**
     * Refresh device list.
     * @return true if execute success.
     */
    public boolean DeviceRefresh()
    {
        boolean bRet = false;
        try {
            do {
                if (!m_bLogined) {
                    OutString("pgLibDevTcp.DeviceRefresh: Not login");
                    break;
                }

                // Both queries complete asynchronously; their results arrive as MemberUpdate and
                // OnlineUpdate events, and only then does DeviceList reflect them.
                QueryMemberList();
                QueryOnlineList();

                bRet = true;
            } while (false);
        } catch (Exception ex) {
            OutString("pgLibDevTcp.DeviceList: ex=" + ex.toString());
        }
        return bRet;
    }

    /**
     * Parse string to integer value.
     * @param sInt input string.
     * @param iDef default value, used when input string is invalid.
     * @return parsed integer value.
     */
    public static int ParseInt(String sInt, int iDef)
    {
        // An empty string yields 0 rather than iDef, while null or unparsable text yields iDef;
        // for example, ParseInt("x", -1) returns -1 and ParseInt("", -1) returns 0.
        int iRet = iDef;
        try {
            if (sInt.equals("")){
                iRet = 0;
            }
            else {
                iRet = Integer.parseInt(sInt);
            }
        } catch (Exception ex) {
            iRet = iDef;
        }
        return iRet;
    }

    /**
     * Output debug information.
     * @param sOut output information.
     */
    public static void OutString(String sOut)
    {
        // Writes to standard output, which Android routes to the system log.
        System.out.println(sOut);
    }

    // internal functions
    private void TimerProc(String sParam)
    {
        // Runs on the Timer's thread through TimerRun; the (Act) field picks which retry to run.
        String sAct = m_Node.omlGetContent(sParam, "Act");
        if (sAct.equals("Relogin"))
        {
            NodeLogin();
        }
        else if (sAct.equals("QueryMemberList"))
        {
            QueryMemberList();
        }
        else if (sAct.equals("QueryOnlineList"))
        {
            QueryOnlineList();
        }
    }

    private void EventProc(String sAction, String sData, String sPeer)
    {
        // Every event passes through here, so without a listener they are silently dropped.
        if (m_eventListener != null)
            m_eventListener.event(sAction, sData, sPeer);
    }

    // node functions
    private boolean NodeStart()
    {
        boolean bRet = false;
        do {
            //peer info
            m_Node.Control = "Type=1";
            m_Node.Node = "Type=0;Option=1;P2PTryTime=" + m_iP2PTryTime;
            m_Node.Local = "Addr=0:0:0:127.0.0.1:0:0";
            m_Node.Server = "Name=" + m_sObjSvr + ";Addr=" + m_sSvrAddr + ";Digest=1";
            //set node proc
            m_Node.NodeProc = m_NodeProc;

            // relay server
            if (!m_sRelayAddr.equals("")){
                // user specify relay
                m_Node.Relay = "(Relay0){(Type){0}(Load){0}(Addr){" + m_sRelayAddr + "}}";
            }
            else{
                // use server's ip, and set port as 443
                int iInd = m_sSvrAddr.lastIndexOf(':');
                // Without a relay address, the host part before the last ':' is reused; for
                // example, "svr:7781" gives relay "svr:443". An address with no ':' past its first
                // character leaves Relay unset.
                if (iInd > 0){
                    String sSvrIP = m_sSvrAddr.substring(0, iInd);
                    m_Node.Relay = "(Relay0){(Type){0}(Load){0}(Addr){" + sSvrIP + ":443}}";
                }
            }

            if (!m_Node.Start(0)) {
                OutString("pgLibDevTcp.NodeStart: Start node failed.");
                break;
            }

            // If sending the login request fails, the node is stopped again, so Initialize returns
            // false without a running node.
            if (!NodeLogin()) {
                OutString("pgLibDevTcp.NodeStart: login failed.");
                NodeStop();
                break;
            }
            bRet = true;
        } while (false);
        return bRet;
    }

    private void NodeStop()
    {
        do {
            if (m_Node == null)
                break;

            // Logout is issued while the node still runs, and the timer slots are dropped before
            // the stop so that no queued Relogin fires afterwards.
            NodeLogout();
            TimerClean();

            m_Node.Stop();
        } while (false);
    }

    private boolean NodeLogin()
    {
        boolean bRet = true;

        // Asks the node library for its version through utilCmd and reads the Version field of the
        // result.
        String sVerTemp = m_Node.omlGetContent(m_Node.utilCmd("Version", ""), "Version");
        String sCltParam = "(Ver){" + sVerTemp.substring(1) + "." + DEV_TCP_VER + "}";

        // The login identity is the generated self object name, not the bare user name, together
        // with the stored password.
        String sData = "(User){" + m_Node.omlEncode(m_sObjSelf) + "}" +
                "(Pass){" + m_Node.omlEncode(m_sPass) + "}" +
                "(Param){" + m_Node.omlEncode(sCltParam) + "}";

        // Sent as method 32 under the tag "NodeLogin" so that NodeOnReply routes the reply to
        // NodeLoginReply; a positive return, meaning the request could not be sent, is the only
        // failure seen here.
        int iErr = m_Node.ObjectRequest(m_sObjSvr, 32, sData, "NodeLogin");
        if (iErr > 0) {
            OutString("pgLibDevTcp.NodeLogin: Login failed. iErr=" + iErr);
            bRet = false;
        }
        return bRet;
    }

    private void NodeLogout()
    {
        // The logout request's result is ignored and the flag is cleared at once, so account calls
        // fail immediately afterwards.
        m_Node.ObjectRequest(m_sObjSvr, 33, "", "pgLibDevTcp.NodeLogout");
        m_bLogined = false;
    }

    /**
     * Raises Logout only if a session was active, logs out, then schedules a Relogin after iDelay
     * one-second ticks.
     */
    private void NodeRelogin(int iDelay)
    {
        if (m_bLogined)
            EventProc("Logout", "", m_sObjSvr);
        NodeLogout();
        TimerStart("(Act){Relogin}", iDelay);
    }

    private void NodeRedirect(String sRedirect)
    {
        // Unlike NodeRelogin, this raises Logout unconditionally; it is reached from a login reply
        // before m_bLogined is set.
        EventProc("Logout", "", m_sObjSvr);
        NodeLogout();

        // server
        String sSvrName = m_Node.omlGetContent(sRedirect, "SvrName");
        // A new server name replaces the server peer object, and m_sSvrAddr is cleared so that the
        // address step below applies the redirect's SvrAddr to the new object.
        if (!sSvrName.equals("") && !sSvrName.equals(m_sObjSvr)) {
            m_Node.ObjectDelete(m_sObjSvr);
            if (!m_Node.ObjectAdd(sSvrName, "PG_CLASS_Peer", "", 0x00010002)) {
                OutString("pgLibDevTcp.NodeRedirect: Add server object failed.");
                return;
            }
            m_sObjSvr = sSvrName;
            m_sSvrAddr = "";
        }

        // server address
        String sSvrAddr = m_Node.omlGetContent(sRedirect, "SvrAddr");
        if (!sSvrAddr.equals("") && !sSvrAddr.equals(m_sSvrAddr)) {
            String sData = "(Addr){" + sSvrAddr + "}(Proxy){}";
            // Method 37 sets the new address on the server object, with an empty (Proxy) field.
            int iErr = m_Node.ObjectRequest(m_sObjSvr, 37, sData, "pgLibDevTcp.NodeRedirect");
            if (iErr > 0) {
                OutString("pgLibDevTcp.NodeRedirect: Set server adress failed. iErr=" + iErr);
                return;
            }
            m_sSvrAddr = sSvrAddr;
        }
        // Login is retried one tick later against the possibly renamed and re-addressed server.
        TimerStart("(Act){Relogin}", 1);
    }

    private int NodeLoginReply(int iErr, String sData)
    {
        do {
            if (iErr != 0) {
                OutString("pgLibDevTcp.NodeLoginReply: Login failed. uErr=" + iErr);
                // Sets the retry delay in one-second ticks: 120 by default, 10 for errors 11 and
                // 12, and 30 for error 9. Error 8 switches to a fresh temporary name and retries
                // after one tick, or after 30 if no name could be made.
                int iReloginDelay = 120;
                if (iErr == 11 || iErr == 12) {
                    iReloginDelay = 10;
                } else if (iErr == 8) {
                    String sObjTemp = UserTempGen();
                    if (!sObjTemp.equals("")) {
                        m_sObjSelf = sObjTemp;
                        iReloginDelay = 1;
                        OutString("pgLibDevTcp.NodeLoginReply: Change to templete user, sObjTemp=" + sObjTemp);
                    } else {
                        iReloginDelay = 30;
                    }
                } else if (iErr == 9) {
                    iReloginDelay = 30;
                }
                NodeLogout();
                TimerStart("(Act){Relogin}", iReloginDelay);
                // This reads m_sObjSelf after the error-8 switch, so an error 8 that moved to a
                // temporary name raises no Login event; other failures of a named user pass the
                // error code as the Login data.
                if (m_sObjSelf.indexOf("_TMP_") != 0)
                {
                    // not template
                    EventProc("Login", new Integer(iErr).toString(), m_sObjSvr);
                }
                break;
            }

            // A successful reply may carry a Redirect entry inside its Param field; when one is
            // present, NodeRedirect takes over and the session is not marked as logged in.
            String sParam = m_Node.omlGetContent(sData, "Param");
            //redirect
            String sRedirect = m_Node.omlGetEle(sParam, "Redirect.", 10, 0);
            if (!sRedirect.equals(""))
            {
                NodeRedirect(sRedirect);
                break;
            }

            m_bLogined = true;

            // Temporary users get only LoginTemp; named users also start the member and online
            // queries before Login is raised.
            if (m_sObjSelf.indexOf("_TMP_") == 0)
                EventProc("LoginTemp", "0", m_sObjSvr);
            else
            {
                QueryMemberList();
                QueryOnlineList();

                EventProc("Login", "0", m_sObjSvr);
            }
        } while (false);
        return 1;
    }

    // Byte and Hex functions
    public String ByteToHex(byte[] byData)
    {
        String sData = "";
        for (int i = 0; i < byData.length; i++){
            // Each byte is split into two nibbles, and masking after the shift drops the
            // sign-extension bits; for example, byte 0xA7 (-89) gives 'A' and then '7'.
            char cHigh = (char)((byData[i] >> 4) & 0x0F);
            if (cHigh < 10)
                cHigh += '0';
            else
                cHigh += 'A' - 10;
            sData += cHigh;

            char cLow = (char)(byData[i] & 0x0F);
            if (cLow < 10)
                cLow += '0';
            else
                cLow += 'A' - 10;
            sData += cLow;
        }
        return sData;
    }

    public byte[] HexToByte(String sData)
    {
        byte[] byData = null;
        int iLength = sData.length();
        do {
            // Odd-length or empty input returns null.
            if (iLength % 2 != 0 || iLength == 0)
                break;

            int iDataLen = iLength / 2;
            byData = new byte[iDataLen];
            int iIndChar = 0;
            for (int iInd = 0; iInd < iDataLen; iInd++) {
                char cHigh = sData.charAt(iIndChar);
                iIndChar++;
                // Only '0'-'9' and upper-case 'A'-'F' are accepted; any other character, including
                // lower case, makes the whole result null.
                if (cHigh >= '0' && cHigh <= '9')
                    cHigh -= '0';
                else if (cHigh >= 'A' && cHigh <= 'F')
                    cHigh -= 'A' - 10;
                else {
                    byData = null;
                    break;
                }
                char cLow = sData.charAt(iIndChar);
                iIndChar++;
                if (cLow >= '0' && cLow <= '9')
                    cLow -= '0';
                else if (cLow >= 'A' && cLow <= 'F')
                    cLow -= 'A' - 10;
                else {
                    byData = null;
                    break;
                }

                // The low nibble and the high nibble shifted left by four combine into one byte;
                // for example, "7F" gives 0x7F.
                byData[iInd] = (byte)(cLow & 0x0F);
                byData[iInd] |= (byte)((cHigh << 4) & 0xF0);
            }
        } while (false);
        return byData;
    }


    // create a random user ID
    private String UserTempGen()
    {
        String s = "";
        try {
            // A negative draw is negated so the suffix has no minus sign; for example, -42 gives
            // "_TMP_42".
            int iTemp = m_Random.nextInt();
            if (iTemp < 0)
                iTemp = -iTemp;
            s = "_TMP_" + new Integer(iTemp).toString();
        } catch (Exception ex) {
        }
        return s;
    }

    // generate a user ID
    private String UserClientGen(String sUser)
    {
        String s = "";
        try {
            int iTemp = m_Random.nextInt();
            if (iTemp < 0)
                iTemp = -iTemp;
            // Builds "_TCP_<user>_<n>"; for example, user "abc" with draw 42 gives "_TCP_abc_42",
            // so each generated name for the same account carries its own random suffix.
            s = "_TCP_" + sUser + "_" + new Integer(iTemp).toString();
        } catch (Exception ex) {
        }
        return s;
    }

    // group member list
    private void GroupMemberPut(String sData)
    {
        // Replaces the cached raw reply text wholesale; DeviceList parses it.
        m_sListGroupMember = sData;
    }

    // group online
    private void GroupOnlinePut(String sData)
    {
        // Replaces the cached online reply that GroupDeviceIsOnline searches.
        m_sListGroupOnline = sData;
    }

    // device online
    private boolean GroupDeviceIsOnline(String sGroup)
    {
        // Looks up the path "\n*<group>*<group>" in the cached online list, for example
        // "\n*_DEV_12*_DEV_12"; a non-empty name found there counts as online.
        String sPath = "\n*" + sGroup + "*" + sGroup;
        return !m_Node.omlGetName(m_sListGroupOnline, sPath).equals("");
    }

    // query group's member list
    private void QueryMemberList()
    {
        String sDataIn = "21:";
        // Command 21 is sent under the tag "QueryMemberList". If the request cannot be sent it is
        // retried after 5 ticks, while an error reply is retried after 10 in QueryMemberListReply.
        int iErr = m_Node.ObjectRequest(m_sObjSvr, 35, sDataIn, "QueryMemberList");
        if (iErr > 0) {
            OutString("pgLibDevTcp.QueryMemberList: iErr=" + iErr);
            TimerStart("(Act){QueryMemberList}", 5);
        }
    }

    // query group's online status list
    private void QueryOnlineList()
    {
        String sDataIn = "22:";
        // Command 22 is sent, with the same retry scheme as QueryMemberList.
        int iErr = m_Node.ObjectRequest(m_sObjSvr, 35, sDataIn, "QueryOnlineList");
        if (iErr > 0) {
            OutString("pgLibDevTcp.QueryOnlineList: iErr=" + iErr);
            TimerStart("(Act){QueryOnlineList}", 5);
        }
    }

    // reply of send sms code
    private void SendSMSCodeReply(int iErr, String sData, String sParam)
    {
        // Passes on only the error code; the reply data is not examined.
        EventProc("SendSMSCodeReply", new Integer(iErr).toString(), "");
    }
    // reply of register
    private void RegisterReply(int iErr, String sData, String sParam)
    {
        // Strips "Register:" and then the five-character "_TCP_" prefix; for example,
        // "Register:_TCP_abc" yields "abc".
        String sUser = GetPeerFromParam(sParam).substring(5);
        EventProc("RegisterReply", (new Integer(iErr)).toString(), sUser);

        // Errors 0 and 17 both switch the session when the reply is for the user this instance
        // registered. A new self name is built from that user, and the stored credentials replace
        // the login ones before a relogin one tick later.
        if ((iErr == 0 || iErr == 17) && m_sRegUser.equals(sUser))
        {
            // switch the client user
            m_sObjSelf = UserClientGen(m_sRegUser);
            m_sUser = m_sRegUser;
            m_sPass = m_sRegPass;
            // relogin
            NodeRelogin(1);
            OutString("pgLibDevTcp.RegisterReply: Switch to client user");
        }
    }

    // reply of unregister
    private void UnregisterReply(int iErr, String sData, String sParam)
    {
        // Recovers the name the same way as RegisterReply; no local state changes.
        String sUser = GetPeerFromParam(sParam).substring(5);
        EventProc("UnregisterReply", (new Integer(iErr)).toString(), sUser);
    }

    // modify account password reply to current user
    private void ModifyPassReply(int iErr, String sData, String sParam)
    {
        EventProc("ModifyPassReply", (new Integer(iErr)).toString(), "");
    }

    // reply of device add
    private void DeviceAddReply(int iErr, String sData, String sParam)
    {
        // A successful add refreshes the member list, and the device appears after the resulting
        // MemberUpdate event.
        if (iErr == 0) {
            QueryMemberList();
        }

        // device
        String sDevID = GetPeerFromParam(sParam).substring(5);
        EventProc("DeviceAddReply", (new Integer(iErr)).toString(), sDevID);
    }

    // reply of device delete
    private void DeviceDeleteReply(int iErr, String sData, String sParam)
    {
        // A successful delete refreshes the member list so that DeviceList drops the device.
        if (iErr == 0) {
            QueryMemberList();
        }

        // device
        String sDevID = GetPeerFromParam(sParam).substring(5);
        EventProc("DeviceDeleteReply", (new Integer(iErr)).toString(), sDevID);
    }

    // reply of query group's member list
    private void QueryMemberListReply(int iErr, String sData)
    {
        // Error replies retry after 10 ticks; on success the cache is replaced and MemberUpdate
        // tells the app it can call DeviceList.
        if (iErr > 0) {
            OutString("pgLibDevTcp.QueryMemberListReply: iErr=" + iErr);
            TimerStart("(Act){QueryMemberList}", 10);
        } else  {
            GroupMemberPut(sData);
            EventProc("MemberUpdate", "", "");
        }
    }

    // reply of query group's online status list
    private void QueryOnlineListReply(int iErr, String sData)
    {
        // Handles the online list the same way, raising OnlineUpdate on success.
        if (iErr > 0) {
            OutString("pgLibDevTcp.QueryOnlineListReply: iErr=" + iErr);
            TimerStart("(Act){QueryOnlineList}", 10);
        } else {
            GroupOnlinePut(sData);
            EventProc("OnlineUpdate", "", "");
        }
    }

    private String GetPeerFromParam(String sParam)
    {
        // Returns the text after the first ':', or empty when there is none or it is the first
        // character; for example, "DeviceAdd:_DEV_9" gives "_DEV_9".
        String sRet = "";
        int iInd = sParam.indexOf(":");
        if (iInd > 0){
            sRet = sParam.substring(iInd + 1);
        }
        return sRet;
    }

    private String GetDevIDFromPeer(String sPeer)
    {
        // Removes only a leading "_DEV_"; other names come back as they are.
        String sRet = sPeer;
        if (sPeer.indexOf("_DEV_") == 0) {
            sRet = sPeer.substring(5);
        }
        return sRet;
    }

    // server error request
    private void ServerError(String sObj, String sData, String sPeer)
    {
        // Only errors for method 32, the method NodeLogin sends, are handled.
        String sMeth = m_Node.omlGetContent(sData, "Meth");
        if (sMeth.equals("32")) {
            String sError = m_Node.omlGetContent(sData, "Error");
            // A non-zero error raises Logout and, for error 10 only, schedules a relogin after 5
            // ticks; error 0 raises Login with data "0".
            if (!sError.equals("0")) {
                EventProc("Logout", "", sObj);
                if (sError.equals("10"))
                    NodeRelogin(5);
            } else {
                EventProc("Login", "0", sObj);
            }
        }
    }

    // server request for current user
    private void ServerMessage(String sData)
    {
        String sCmd = "";
        String sParam;
        // Splits "cmd?param" at the first '?'; if there is no '?' or it is the first character,
        // the command is empty and the whole text becomes the param.
        int iInd = sData.indexOf('?');
        if (iInd > 0){
            sCmd = sData.substring(0, iInd);
            sParam = sData.substring(iInd + 1);
        }
        else {
            sParam = sData;
        }
        OutString("pgLibDevTcp._ServerMessage: sCmd=" + sCmd + ", sParam=" + sParam);

        // Only these two commands act, each re-querying its own list; others are only logged.
        if (sCmd.equals("MemberUpdate"))
            QueryMemberList();
        else if (sCmd.equals("OnlineUpdate"))
            QueryOnlineList();
    }

    // request between peer object
    private void PeerSync(String sObj, String sData, String sPeer)
    {
        // Action "1" answers with a "CNT:" data message to the peer over method 45 and raises
        // Connect; any other action raises Disconnect.
        String sAction = m_Node.omlGetContent(sData, "Action");
        if (sAction.equals("1"))
        {
            String sMsgIn = "(Peer){" + m_Node.omlEncode(sPeer) + "}(Data){CNT:}";
            m_Node.ObjectRequest(sObj, 45, sMsgIn, "pgLibDevTcp.SendCnt");

            EventProc("Connect", "", GetDevIDFromPeer(sObj));
        }
        else
        {
            EventProc("Disconnect", "", GetDevIDFromPeer(sObj));
        }
    }

    private void PeerError(String sObj, String sData, String sPeer)
    {
        // Only method 34 errors with a non-zero code are reported, as Offline for that device.
        String sMeth = m_Node.omlGetContent(sData, "Meth");
        if (sMeth.equals("34")) {
            // tell offline
            String sError = m_Node.omlGetContent(sData, "Error");
            if (!sError.equals("0")){
                EventProc("Offline", "", GetDevIDFromPeer(sObj));
            }
        }
    }

    // request between peer object
    private void PeerAgentMsg(String sObj, String sData, String sPeer)
    {
        String sDataTemp = m_Node.omlGetContent(sData, "Data");
        // The (Data) field splits at the first ':' into type and payload; for example, "STR:hi"
        // gives type STR and payload "hi". Text with no ':' past its first character is ignored,
        // and so are other types such as the "CNT:" message PeerSync sends.
        int iInd = sDataTemp.indexOf(':');
        if (iInd > 0)
        {
            String sType = sDataTemp.substring(0, iInd);
            String sDataMsg = sDataTemp.substring(iInd + 1);

            if (sType.equals("HEX"))
            {
                // Hex is decoded only when a listener exists to receive the bytes.
                if (m_eventListener != null) {
                    byte[] byData = HexToByte(sDataMsg);
                    if (byData != null)
                        m_eventListener.receive(GetDevIDFromPeer(sObj), byData);
                }
            }
            else if (sType.equals("STR"))
            {
                if (m_eventListener != null)
                    m_eventListener.receiveStr(GetDevIDFromPeer(sObj), sDataMsg);
            }
            else if (sType.equals("OFL"))
            {
                // tell offline
                EventProc("Offline", "", GetDevIDFromPeer(sObj));
            }
            else if (sType.equals("ONL"))
            {
                // tell online
                EventProc("Online", "", GetDevIDFromPeer(sObj));
            }
        }
    }

    // callback from node
    private int NodeOnExtRequest(String sObj, int uMeth, String sData, int uHandle, String sPeer)
    {
        OutString("NodeOnExtRequest: " + sObj + ", " + uMeth + ", " + sData + ", " + sPeer);
        // Routes by target object. On the server object only method 1 is handled, on the self
        // object only method 36 from the server, and on any peer-class object methods 0, 1 and 45;
        // every path returns 0.
        do {
            // server
            if (sObj.equals(m_sObjSvr)) {
                if (uMeth == 1) {
                    ServerError(sObj, sData, sPeer);
                }
                break;
            }
            // self
            if (sObj.equals(m_sObjSelf))
            {
                if (uMeth == 36 && sPeer.equals(m_sObjSvr))
                {
                    ServerMessage(sData);
                }
                break;
            }
            // peer request
            String sClass = m_Node.ObjectGetClass(sObj);
            if (sClass.equals("PG_CLASS_Peer")) {
                if (uMeth == 0) {
                    PeerSync(sObj, sData, sPeer);
                } else if (uMeth == 1) {
                    PeerError(sObj, sData, sPeer);
                } else if (uMeth == 45) {
                    PeerAgentMsg(sObj, sData, sPeer);
                }
                break;
            }
        } while (false);
        return 0;
    }

    // reply
    private int NodeOnReply(String sObj, int uErrCode, String sData, String sParam)
    {
        OutString("NodeOnReply: " + sObj + ", " + uErrCode + ", " + sData + ", " + sParam);

        do
        {
            // server
            if (sObj.equals(m_sObjSvr)) {
                // Only replies on the server object are dispatched, by the tag given when the
                // request was sent: exact tags for login and list queries, prefixes for account
                // commands. Replies to peer requests such as Send fall through.
                if (sParam.equals("NodeLogin")) {
                    NodeLoginReply(uErrCode, sData);
                }
                else if (sParam.equals("QueryMemberList")) {
                    QueryMemberListReply(uErrCode, sData);
                }
                else if (sParam.equals("QueryOnlineList")) {
                    QueryOnlineListReply(uErrCode, sData);
                }
                else if (sParam.indexOf("Register:") == 0) {
                    RegisterReply(uErrCode, sData, sParam);
                }
                else if (sParam.indexOf("Unregister:") == 0) {
                    UnregisterReply(uErrCode, sData, sParam);
                }
                else if (sParam.indexOf("DeviceAdd:") == 0) {
                    DeviceAddReply(uErrCode, sData, sParam);
                }
                else if (sParam.indexOf("DeviceDelete:") == 0){
                    DeviceDeleteReply(uErrCode, sData, sParam);
                }
                else if(sParam.indexOf("SendSMSCode") == 0){
                    SendSMSCodeReply(uErrCode,sData,sParam);
                }
                else if(sParam.indexOf("ModifyPass") == 0){
                    ModifyPassReply(uErrCode,sData,sParam);
                }
                break;
            }
        } while (false);
        return 1;
    }

    //Timer functions
    private int TimerStart(String sParam, int iTimeout)
    {
        int iRet = -1;
        do {
            // A non-positive timeout schedules nothing and returns -1.
            if (iTimeout <= 0)
                break;

            try
            {
                synchronized(m_listTimer) {
                    // The shared Timer starts on first use, ticking once a second after a
                    // one-second delay; TimerRun counts these ticks.
                    if (m_timer == null)
                    {
                        m_timer = new Timer();
                        m_timerTask = new pgTimerTask();
                        m_timer.schedule(m_timerTask, 1000, 1000);
                    }
                    int iItem = -1;
                    // Reuses the first free slot (timeout 0) before growing the list.
                    for (int i = 0; i < m_listTimer.size(); i++)
                    {
                        if (m_listTimer.get(i).iTimeout == 0)
                        {
                            iItem = i;
                            break;
                        }
                    }
                    if (iItem < 0)
                    {
                        iItem = m_listTimer.size();
                        m_listTimer.add(new TimerItem());
                    }
                    // The returned ID packs the slot index in the upper 16 bits and a random
                    // cookie in the lower 16; for example, slot 2 with cookie 0x1234 gives
                    // 0x00021234.
                    int iCookie = m_Random.nextInt() & 0xFFFF;
                    TimerItem oItem = m_listTimer.get(iItem);
                    oItem.iCookie = iCookie;
                    oItem.iCount = 0;
                    oItem.iTimeout = iTimeout;
                    oItem.sParam = sParam;
                    iRet = (iCookie & 0xFFFF) | ((iItem << 16) & 0xFFFF0000);
                }
            }
            catch(Exception ex)
            {
                iRet = -1;
                OutString("pgLibDevTcp.TimerStart, ex=" + ex.toString());
                if (m_timer != null)
                {
                    m_timer.cancel();
                    m_timer = null;
                    m_timerTask = null;
                }
            }
        } while (false);
        return iRet;
    }

    private void TimerStop(int iTimerID)
    {
        try
        {
            synchronized(m_listTimer) {
                // Unpacks the ID built by TimerStart; a cookie mismatch means the slot has since
                // fired or been reused, and then nothing changes.
                int iCookie = iTimerID & 0xFFFF;
                int iItem = (iTimerID >> 16) & 0xFFFF;
                if (iItem < m_listTimer.size())
                {
                    TimerItem oItem = m_listTimer.get(iItem);
                    if (oItem.iCookie == iCookie)
                    {
                        // A fresh cookie invalidates the old ID.
                        oItem.iCookie = m_Random.nextInt() & 0xFFFF;
                        oItem.iCount = 0;
                        oItem.iTimeout = 0;
                        oItem.sParam = "";

                        // When no active slot remains, the Timer is cancelled; TimerStart creates
                        // a new one on demand.
                        int iUsedCount = 0;
                        for (int i = 0; i < m_listTimer.size(); i++)
                        {
                            TimerItem item = m_listTimer.get(i);
                            if (item.iTimeout != 0)
                                iUsedCount++;
                        }
                        if (iUsedCount <= 0)
                        {
                            if (m_timer != null)
                            {
                                m_timer.cancel();
                                m_timer = null;
                                m_timerTask = null;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            OutString("pgLibDevTcp.TimerStop, ex=" + ex.toString());
        }
    }

    private void TimerClean()
    {
        try
        {
            synchronized(m_listTimer) {
                // Drops every pending action, including a queued Relogin, and cancels the Timer.
                m_listTimer.clear();

                if (m_timer != null)
                {
                    m_timer.cancel();
                    m_timer = null;
                    m_timerTask = null;
                }
            }
        }
        catch(Exception ex)
        {
            OutString("pgLibDevTcp.TimerStop, ex=" + ex.toString());
        }
    }

    private void TimerRun()
    {
        try
        {
            // Due actions are collected under the lock and run after it is released, so the node
            // requests in TimerProc run without holding the lock that TimerStart and TimerStop
            // take.
            ArrayList<String> listParam = new ArrayList<String>();
            synchronized(m_listTimer) {
                int iUsedCount = 0;
                for (int i = 0; i < m_listTimer.size(); i++)
                {
                    TimerItem item = m_listTimer.get(i);
                    // Every slot's count rises each tick, and a slot fires when its count reaches
                    // its timeout; for example, timeout 5 fires on the fifth tick. Free slots
                    // (timeout 0) also pass the test and add an empty param without counting as in
                    // use.
                    item.iCount++;
                    if (item.iCount >= item.iTimeout)
                    {
                        listParam.add(new String(item.sParam));
                        item.iCookie = m_Random.nextInt() & 0xFFFF;
                        item.iCount = 0;
                        item.iTimeout = 0;
                        item.sParam = "";
                    }
                    else
                        iUsedCount++;
                }
                // Once nothing is waiting, the Timer is cancelled from within its own task, and
                // the next TimerStart makes a new one.
                if (iUsedCount <= 0)
                {
                    if (m_timer != null)
                    {
                        m_timer.cancel();
                        m_timer = null;
                        m_timerTask = null;
                    }
                }
            }
            for (int i = 0; i < listParam.size(); i++)
            {
                TimerProc(listParam.get(i));
            }
        }
        catch(Exception ex)
        {
            OutString("pgLibDevTcp.TimerRun, ex=" + ex.toString());
        }
    }

    // node proc
    class pgLibDevTcpNodeProc extends pgLibJNINodeProc
    {
        public pgLibDevTcpNodeProc()
        {
        }

        /**
         * Forwards node callbacks into the outer instance's dispatchers and returns their values
         * unchanged.
         */
        @Override
        public int OnReply(String sObj, int iErr, String sData, String sParam)
        {
            return NodeOnReply(sObj, iErr, sData, sParam);
        }

        @Override
        public int OnExtRequest(String sObj, int iMeth, String sData, int iHandle, String sPeer)
        {
            return NodeOnExtRequest(sObj, iMeth, sData, iHandle, sPeer);
        }
    }

    // item of timer task
    class TimerItem
    {
        /**
         * Matched against the low 16 bits of IDs returned by TimerStart; a slot with timeout 0 is
         * free.
         */
        public int iCookie = 0;
        /**
         * Ticks counted since the slot was armed.
         */
        public int iCount = 0;
        public int iTimeout = 0;
        /**
         * The "(Act){...}" string handed to TimerProc when the slot fires.
         */
        public String sParam = "";
        public TimerItem()
        {
        }
    }

    // timer task
    class pgTimerTask extends TimerTask
    {
        public pgTimerTask()
        {
        }

        /**
         * Runs on the Timer's background thread, so node requests made from timer actions are
         * issued off the main thread.
         */
        public void run()
        {
            try
            {
                TimerRun();
            }
            catch(Exception ex)
            {
                OutString("pgLibDevTcp.pgTimerTask.run, ex=" + ex.toString());
            }
        }
    }
}
