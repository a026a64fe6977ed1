/*
 * Integer codes for operations, request results, progress states and errors, plus a table of
 * English messages and a lookup that turns a status code into its message. Status codes fall into
 * bands: progress states below 1000 with 999 as success, errors from 1000 upward, and fatal and
 * file-system errors from 10000. otu_get_status_msg sends each code through a switch to a fixed
 * position in _msg, so the constants, the array order and the case labels must be kept in step.
 * The class holds no other state and needs no setup.
 */
package com.android.fota.jni;

/**
 * Every member is static, so callers use the constants and the lookup without creating an
 * instance.
 */
public class FotaStatus {
    // Operation:
    public static final int eOO_Download = 1000;
    /**
     * Operation codes share numbers with status codes: 1000 here equals eOS_No, so passing an
     * operation code to otu_get_status_msg yields a status message, not an operation name.
     */
    public static final int eOO_Upgrade  = 2000;
    public static final int eOO_Report_Data = 5000;

    /**
     * Measured in seconds, so 120 is two minutes; convert it before handing it to anything that
     * expects milliseconds.
     */
    public static final int OTU_FILESET_INFO_TIMEOUT_SECONDS = 120;

    // Request
    public static final int eOS_OK_NewLib  = 0;
    
    /**
     * Request results reuse 0 and 1, the same values as eOS_Unknown and eOS_Initialized, so
     * otu_get_status_msg reports them as "Unknown" and "Initialized!".
     */
    public static final int eOS_Request_Timeout  = 1;
    //Operation Status:
    public static final int eOS_Unknown      = 0;
    public static final int eOS_Initialized  = 1;
    /**
     * Progress states step by 10, and each _Auth variant sits 5 above its base state (10 and 15,
     * 20 and 25, and so on); a new state placed in a gap also needs a case label and a message
     * entry.
     */
    public static final int eOS_Starting     = 10;
    public static final int eOS_Starting_Auth= 15;
    public static final int eOS_Connecting   = 20;
    public static final int eOS_Connecting_Auth = 25;
    public static final int eOS_Connected    = 30;
    public static final int eOS_Connected_Auth = 35;
    public static final int eOS_Sending      = 40;
    public static final int eOS_Sending_Auth = 45;
    public static final int eOS_Waiting      = 50;
    public static final int eOS_Waiting_Auth = 55;
    public static final int eOS_Idle         = 70;
    public static final int eOS_Paused       = 80;
    /**
     * This code shares the "Paused" message in otu_get_status_msg.
     */
    public static final int eOS_TemporaryPaused = 85;
    public static final int eOS_Downloading = 90;
    public static final int eOS_Processing = 95;
    public static final int eOS_Authorized = 99;
    /**
     * Success sits at 999, just below the first error code 1000.
     */
    public static final int eOS_Ok           = 999;
    
    // Errors
    public static final int eOS_No      = 1000;
    /**
     * Codes 1000 to 1019 are consecutive and map to _msg indices 18 to 37 in the same order, so
     * here the index equals the code minus 982; for example 1013 gives index 31, the
     * file-not-found message.
     */
    public static final int eOS_TimeOut = 1001;
    public static final int eOS_Failed  = 1002;
    public static final int eOS_BadUsage = 1003;
    public static final int eOS_ConnectionFailed = 1004;
    public static final int eOS_UpgradeRequired = 1005;
    public static final int eOS_NotSoftwareAvailableError = 1006;
    public static final int eOS_NetworkQualityTooBad = 1007;
    public static final int eOS_ServerTooBusy = 1008;
    public static final int eOS_InternalError = 1009;
    public static final int eOS_ConfFileError = 1010;
    public static final int eOS_UnknownInitError = 1011;
    public static final int eOS_AnotherRequestAlreadyOnGoingError = 1012;
    public static final int eOS_FileNotFoundError = 1013;
    public static final int eOS_ThreadNotReadyError = 1014;
    public static final int eOS_NoServerAvailableError = 1015;
    public static final int eOS_MaxRepetitionLimitReachedError = 1016;
    public static final int eOS_RemotePeerDisconnectedError = 1017;
    public static final int eOS_BadCheckSumError = 1018;
    public static final int eOS_CorruptedFileError = 1019;
    /**
     * Codes 10000 to 10009 map to indices 38 to 47, so the index equals the code minus 9962; for
     * example 10003 gives 41, the full-file-system message.
     */
    public static final int eOS_FatalError = 10000;
    public static final int eOS_DirectoryAuthorizationError = 10001;
    public static final int eOS_OutOfMemoryError = 10002;
    public static final int eOS_FileSystemFullError = 10003;
    public static final int eOS_FileNameTooLongError = 10004;
    public static final int eOS_ReadOnlyFileSystemError = 10005;
    public static final int eOS_MaxFileSystemLimitError = 10006;
    public static final int eOS_HardDiskLowLevelError = 10007;
    public static final int eOS_OtherFileSystemError = 10008;
    public static final int eOS_DirectoryNotFoundError = 10009;
    public static final int eOS_ClientToolKeyError = 10018;
    
    /**
     * Declared out of numeric order; its message sits at index 48, right after the 10009 directory
     * error, because the array follows its own order rather than code value.
     */
    public static final int eOS_DllCallBackFunctionError=1040;
    
    public static final int eOS_ClientNotRegisterError = 1042;
    public static final int eOS_ParameterError = 1043;
    public static final int eOS_Service_UnavailableError = 1044;
    public static final int eOS_Recoverable_Internal_Logic_Error = 1045;
    public static final int eOS_Failed_Initialize_SSL_Error=1046;
    public static final int eOS_Bad_Network_Error=10022;
    
    public static String _msg[] = new String[] {
        "Unknown",
        "Initialized!",
        "Starting ..."                                                    ,
        "Starting Authentication ..."                                 ,
        "Connecting ..."                                             ,
        "Connecting for Authentication ..."                      ,
        "Connected ..."                                                ,                
        "Connected for Authentication ..."                           ,                 
        "Sending ..."                                                ,
        "Sending for Authentication ..."                         ,
        "Waiting ..."                                                ,                   
        "Waiting for Authentication ..."                         ,                     
        "Idle",
        "Paused",
        "Downloading",
        "Processing",
        "Authorized",        
        "Ok",
        "No or Negative Answer.",
        "TimeOut Error.",
        "Failed Error.",
        "Bad Usage Error.",
       "Failed to connect to server. Are you connected to Internet?" ,     
       "Failed to communicate with server because upgrade is required."    ,
       "No software has been found on server for the currently connected mobile phone." ,
       "Application aborted because it detected very bad network quality. Retry later." ,
       "OTU service is too busy. Retry later." ,
       "Internal Error due to application logic. Aborting ..." ,
       "Configuration File Error",
       "Unknown Initialization Error",
       "Request cannot be performed due to another ongoing request",
       "File Not Found Error",
       "Thread Not Ready Error",
       "No Server Available Error",
       "Maximum Repetition Limit Reached Error",
       "Remote Peer Unexpectedely Disconnected Error",
       "Bad checksum encountered Error",
       "Corrupted File Error",
       "Fatal Error",
       "Directory Authorization Error",
       "Out Of Memory Error",
       "File System Full Error",
       "File Name is too long Error",
       "File System is read only Error",
       "Maximum Limit of File System has been reached Error",
       "Harddisk Low Level Error",
       "Other File System Error",
       "Directory Not Found Error",
       "Call Back Function Error",
       "Client Key Error",
       "Client has not been registered",
       "parameter missing or bad format",// 参数没有设置或者是格式不对
       "Middleware module error, pls contact support team",
       "Can not Donwloading from server,, pls check your network!",
        "Unknown error. Aborting ..."
    };
    
    /**
     * Returns the message for status through a switch that pins each code to a hard-coded _msg
     * index; any status with no case label, such as a negative number, gets _msg[54], the generic
     * unknown-error text. Because the indices are literal, inserting or removing an array entry
     * shifts the text returned for every later case. Example: 1004 matches eOS_ConnectionFailed
     * and returns _msg[22], the connection-failure message.
     */
    public static String otu_get_status_msg (int status) {
    	String result;
    		
    	// Case labels must be distinct constants, so two codes with the same number cannot both be
    	// listed; the compiler rejects the duplicate.
    	switch (status) {
    	case eOS_Unknown                : result=_msg [ 0]; break;
    	case eOS_Initialized            : result=_msg [ 1]; break;
    	case eOS_Starting               : result=_msg [ 2]; break;
    	case eOS_Starting_Auth          : result=_msg [ 3]; break;
    	case eOS_Connecting             : result=_msg [ 4]; break;
    	case eOS_Connecting_Auth        : result=_msg [ 5]; break;
    	case eOS_Connected              : result=_msg [ 6]; break;
    	case eOS_Connected_Auth         : result=_msg [ 7]; break;
    	case eOS_Sending                : result=_msg [ 8]; break;
    	case eOS_Sending_Auth           : result=_msg [ 9]; break;
    	case eOS_Waiting                : result=_msg [10]; break;
    	case eOS_Waiting_Auth           : result=_msg [11]; break;
    	case eOS_Idle                   : result=_msg [12]; break;
    	case eOS_Paused                 : result=_msg [13]; break;
    	// Codes 80 and 85 both read index 13, so callers cannot tell them apart from the returned
    	// text.
    	case eOS_TemporaryPaused        : result=_msg [13]; break;
    	case eOS_Downloading            : result=_msg [14]; break;
    	case eOS_Processing             : result=_msg [15]; break;
    	case eOS_Authorized             : result=_msg [16]; break;    
    	case eOS_Ok                     : result=_msg [17]; break;
       	case eOS_No      				: result=_msg [18]; break;
    	case eOS_TimeOut 				: result=_msg [19]; break;
    	case eOS_Failed  				: result=_msg [20]; break;
    	case eOS_BadUsage 				: result=_msg [21]; break;
    	case eOS_ConnectionFailed 	    : result=_msg [22]; break; 
    	case eOS_UpgradeRequired        : result=_msg [23]; break;
    	case eOS_NotSoftwareAvailableError        : result=_msg [24]; break;
    	case eOS_NetworkQualityTooBad : result=_msg [25]; break;
    	case eOS_ServerTooBusy        : result=_msg [26]; break;
    	case eOS_InternalError        : result=_msg [27]; break;
       	case eOS_ConfFileError        : result=_msg [28]; break;
    	case eOS_UnknownInitError     : result=_msg [29]; break;
    	case eOS_AnotherRequestAlreadyOnGoingError : result=_msg [30]; break;
    	case eOS_FileNotFoundError        : result=_msg [31]; break;
    	case eOS_ThreadNotReadyError     : result=_msg [32]; break;
    	case eOS_NoServerAvailableError     : result=_msg [33]; break;
       	case eOS_MaxRepetitionLimitReachedError        : result=_msg [34]; break;
    	case eOS_RemotePeerDisconnectedError     : result=_msg [35]; break;
    	case eOS_BadCheckSumError     : result=_msg [36]; break;
    	case eOS_CorruptedFileError     : result=_msg [37]; break;
    	case eOS_FatalError     : result=_msg [38]; break;
    	case eOS_DirectoryAuthorizationError     : result=_msg [39]; break;
    	case eOS_OutOfMemoryError     : result=_msg [40]; break;
    	case eOS_FileSystemFullError     : result=_msg [41]; break;    	
    	case eOS_FileNameTooLongError     : result=_msg [42]; break;
    	case eOS_ReadOnlyFileSystemError     : result=_msg [43]; break;
    	case eOS_MaxFileSystemLimitError     : result=_msg [44]; break;
    	case eOS_HardDiskLowLevelError     : result=_msg [45]; break;
    	case eOS_OtherFileSystemError     : result=_msg [46]; break;
    	case eOS_DirectoryNotFoundError     : result=_msg [47]; break;
    	case eOS_DllCallBackFunctionError     : result=_msg [48]; break;
    	case eOS_ClientToolKeyError     : result=_msg [49]; break;
    	case eOS_ClientNotRegisterError     : result=_msg [50]; break;
    	case eOS_ParameterError       : result=_msg [51]; break;    	
    	case eOS_Service_UnavailableError   : result=_msg [52]; break;
    	
    	// Code 10022 takes index 53, which leaves index 54 for the default branch alone.
    	case eOS_Bad_Network_Error   : result=_msg [53]; break;
    	// This branch reads _msg[54], which must stay the generic final entry; an array shorter
    	// than 55 strings makes this and later-index lookups throw ArrayIndexOutOfBoundsException.
    	default : result=_msg [54]; break;
    	}
    	
    	// Every branch, default included, assigns result, which is why it can be returned without
    	// an initial value.
    	return result;    
    }
    
}
