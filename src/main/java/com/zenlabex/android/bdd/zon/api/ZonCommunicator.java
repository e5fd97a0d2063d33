package com.zenlabex.android.bdd.zon.api;

import android.content.Context;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

import java.util.List;
import java.util.Map;

/**
 * Provides the methods for interacting with the zon server.
 */
public final class ZonCommunicator {

    private boolean ready = false;
    
    //Information required to perform operation on the server
    Context context;
    private String serverUrl = ""; 
    private String memberId = null;
    private String password = null;
    private String gcmRegId = null;
    private String apVer = null;
    private String osType = null;
    private String osVersion = null;
    private String dpiType = null;
    private String apiKey = null;
    
    
    //Communication parameters
    private int connectTimeout = 0;
    private int readTimeout = 0;

    public ZonCommunicator(Context context){
        this.context = context;
    }
    
    /**
     * Builds a login request for methods that require an API Key.
     * @param originalRequest    The original {@link ZonRequest}, set as the 
     * parent of the login request
     * @return  A {@link ZonRequest} that will execute the login.
     */
    ZonRequest buildRequest(ZonRequest originalRequest){
        ZonRequest loginRequest = new ZonRequest(serverUrl, 
                ZonEndpoint.ZON_MEMBER_LOGIN, 
                "POST"); 
        
        loginRequest.putParam("member_id", memberId);
        loginRequest.putParam("password", password);
        loginRequest.putParam("gcm_reg_id", gcmRegId);
        loginRequest.putParam("ap_ver", apVer);
        loginRequest.putParam("os_type", osType);
        loginRequest.putParam("os_version", osVersion);
        loginRequest.putParam("dpi_type", dpiType);
        loginRequest.setListener(originalRequest.getListener());    
        loginRequest.setProgress(connectTimeout, readTimeout);
        loginRequest.setParent(originalRequest);
        return loginRequest;
    }
    /**
     * Sends the {@link ZonRequest} to the server.
     * @param request   The GET or POST request to be sent.
     */
    public void sendRequest(ZonRequest request){
        new ApiRequestTask(this, request).execute(new ZonRequest[] { request });
    }
    
    /**
     * Registers the device to the server for push messaging.
     * @param gcmRegId  The GCM ID of the device
     * @param listener  The callback for the results
     */
    public void postNotificationInfo(String gcmRegId, 
            RequestInterceptor listener){
        if(gcmRegId != null){
            ZonRequest request = new ZonRequest(serverUrl, 
                    ZonEndpoint.ZON_MEMBER_POST_NOTIFICATION_INFO, 
                    "POST");

            request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("gcm_reg_id", gcmRegId);
            request.putParam("ap_ver", apVer);
            request.putParam("os_type", osType);
            request.putParam("os_version", osVersion);
            request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setProgress(connectTimeout, readTimeout);    
            sendRequest(hasApiKey() ? request : buildRequest(request));
        }
    }
    
    /**
     * Returns the profile information of the user.
     * @param listener  The callback for the results
     */
    public void getProfile(RequestInterceptor listener){
        ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_MEMBER_GET_PROFILE,
                "GET");
        request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);    
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Posts the new profile information to the server.
     * @param nickname          Display name
     * @param greeting          Personal message of the user
     * @param imageType         Type of image
     * @param imageId           ID of the image resource
     * @param imageData         Data of the image
     * @param sex               Sex of the member
     * @param age               Age of the member
     * @param listener          The callback for the results
     */
    public void postProfile(String nickname,
            String greeting,
            String imageType,
            String imageId,
            String imageData,
            String sex,
            String age,
            RequestInterceptor listener){        
        ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_MEMBER_POST_PROFILE,
                "POST");
        request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("nickname", nickname);
        request.putParam("greeting", greeting);
        request.putParam("image_type", imageType);
        request.putParam("image_id", imageId);
        request.putParam("image_data", imageData);
        request.putParam("sex", sex);
        request.putParam("age", age);        
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);    
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Checks the image status on the server.
     * @param lastVersion       Version of image status in client
     * @param diffOnly          Whether only the differences are requested
     * @param listener          The callback for the results
     */
    public void checkImageStatus(String lastVersion, String diffOnly, RequestInterceptor listener){
        ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_IMAGE_CHECK_STATUS,
                "GET");
        request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("last_version", lastVersion);
        request.putParam("diff_only", diffOnly);        
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);    
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Checks the stamp status on the server.
     * @param lastVersion       Version of stamp status in client
     * @param diffOnly          Whether only the differences are requested
     * @param listener          The callback for the results
     */
    public void checkImageStamp(String lastVersion, String diffOnly, RequestInterceptor listener){
        ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_IMAGE_CHECK_STAMP,
                "GET");
        request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("last_version", lastVersion);
        request.putParam("diff_only", diffOnly);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);
        request.setProgress(connectTimeout, readTimeout);
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Get tar status of images.
     * @param getVersion        Version of request tar
     * @param tag               Tag to identify request
     * @param listener          The callback for the results
     */
    public void getTarStatus(String getVersion, String tag, RequestInterceptor listener){
    	if(tag != null){
	        ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_IMAGE_GET_TAR_STATUS,
	                "GET");
	        request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("get_version", getVersion);
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setTag(tag);
	        request.setProgress(connectTimeout, readTimeout);    
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Get single image by image id.
     * @param imageId           Image Id
     * @param tag               Tag to identify request
     * @param listener          The callback for the results
     */
    public void getImage(String imageId, String tag, RequestInterceptor listener){
    	if((imageId != null) && (tag != null)){
	        ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_IMAGE_GET_IMAGE,
	                "GET");
	        request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("image_id", imageId);
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setTag(tag);
	        request.setProgress(connectTimeout, readTimeout);    
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }

    /**
     * Get single icon by image id.
     * @param imageId           Image Id
     * @param tag               Tag to identify request
     * @param listener          The callback for the results
     */
    public void getImageIcon(String imageId, String tag, RequestInterceptor listener){
    	if((imageId != null) && (tag != null)){
	        ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_IMAGE_GET_IMAGE_ICON,
	                "GET");
	        request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("image_id", imageId);
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setTag(tag);
	        request.setProgress(connectTimeout, readTimeout);    
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }

    /**
     * Get the original profile image by image id.
     * @param imageId           Image Id
     * @param tag               Tag to identify request
     * @param listener          The callback for the results
     */
    public void getOriginalProfileImage(String imageId, String tag, RequestInterceptor listener){
    	if((imageId != null) && (tag != null)){
	        ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_IMAGE_GET_ORG_PRF_IMAGE,
	                "GET");
	        request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("image_id", imageId);
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setTag(tag);
	        request.setProgress(connectTimeout, readTimeout);
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }

    /**
     * Sends a stamp to a group.
     * @param groupId           ID of the group
     * @param stampTabId        ID of the stamp tab
     * @param listener          The callback for the results
     */
    public void stampSpeak(String groupId, String stampTabId, RequestInterceptor listener){
    	if((groupId != null) && (stampTabId != null)){
	        ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_GROUP_STAMP_SPEAK,
	                "GET");
	        request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("group_id", groupId);
	        request.putParam("stamp_tab_id", stampTabId);
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
	        request.setProgress(connectTimeout, readTimeout);
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }

    /**
     * Get tar of stamps.
     * @param imageId           Version of request tar
     * @param tag               Tag to identify request
     * @param listener          The callback for the results
     */
    public void getImageTarStamp(String imageId, String tag, RequestInterceptor listener){
    	if(tag != null){
	        ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_IMAGE_GET_TAR_STAMP,
	                "GET");
	        request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("get_version", imageId);
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setTag(tag);
	        request.setProgress(connectTimeout, readTimeout);    
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Use for requesting status infomation
     * @param groupId           ID of the group
     * @param targetMemberId    The member whose status history is requested
     * @param fromNum           FromNumber for timeline
     * @param getCount          GetCount for timeline
     * @param parentId          Status ID; only sent if not null
     * @param listener          The callback for the results
     */
    public void getStatusHistory(String groupId, String targetMemberId, String fromNum, String getCount, String parentId, RequestInterceptor listener){
    	if(targetMemberId != null){
	        ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_MEMBER_STATUS_HISTORY,
	                "GET");
	        request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("group_id", groupId);
	        request.putParam("target_member_id", targetMemberId);
	        request.putParam("from_num", fromNum);
	        request.putParam("get_count", getCount);
	        if(parentId != null) {
	        	request.putParam("parent_id", parentId);
	        }
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
	        request.setListener(listener);    
	        request.setProgress(connectTimeout, readTimeout);    
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
   /**
     *  Logs in to the server with the credentials provided.
     * @param memberId  User name
     * @param password  Password
     * @param gcmRegId  GCM ID of the device
     * @param listener  The callback for the results
     */
    public void login(String memberId,
            String password,
            String gcmRegId,
            RequestInterceptor listener){
        if((memberId != null) && (password != null)){
            ZonRequest request = new ZonRequest(serverUrl, 
                    ZonEndpoint.ZON_MEMBER_LOGIN, 
                    "POST"); 
            
            request.putParam("member_id", memberId);
            request.putParam("password", password);
            request.putParam("gcm_reg_id", gcmRegId);
            request.putParam("ap_ver", apVer);
            request.putParam("os_type", osType);
            request.putParam("os_version", osVersion);
            request.putParam("dpi_type", dpiType);
            request.setListener(listener);    
            request.setProgress(connectTimeout, readTimeout);    
            sendRequest(request);
        }
    }//end login
    

    /**
     * Changes the password to a newer one.
     * @param memberId      User name
     * @param password      New password
     * @param password2     Confirmation of the new password
     * @param listener      The callback for the results
     */
    public void postNewPassword(String memberId,
            String password,
            String password2,
            RequestInterceptor listener){
        if((memberId != null) && (password != null) && (password2 != null)){
            ZonRequest request = new ZonRequest(serverUrl, 
                    ZonEndpoint.ZON_MEMBER_POST_NEW_PASSWORD, 
                    "POST");
            
            request.putParam("member_id", memberId);
            request.putParam("password", password);
            request.putParam("password2", password2);
            request.putParam("ap_ver", apVer);
            request.putParam("os_type", osType);
            request.putParam("os_version", osVersion);
            request.putParam("dpi_type", dpiType);
            request.setListener(listener);    
            request.setProgress(connectTimeout, readTimeout);    
            sendRequest(request);
        }
    }
    
    /**
     * Gets the user's question, if there's any, given a member ID.
     * @param memberId    User name
     * @param listener    The callback for the results
     */
    public void getQuestion(String memberId, RequestInterceptor listener){
        if(memberId != null){
            ZonRequest request = new ZonRequest(serverUrl, 
                    ZonEndpoint.ZON_MEMBER_GET_QUESTION, 
                    "GET");
            
            request.putParam("member_id", memberId);
            request.putParam("ap_ver", apVer);
            request.putParam("os_type", osType);
            request.putParam("os_version", osVersion);
            request.putParam("dpi_type", dpiType);
            request.setListener(listener);    
            request.setProgress(connectTimeout, readTimeout);    
            sendRequest(request);
        }
    }
    
    /**
     * Posts a new question-answer pair for the member.
     * @param question  The question to be posted
     * @param answer    The answer to be posted
     * @param listener  The callback for the results
     */
    public void postNewQuestion(String question,
    		String answer,
    		RequestInterceptor listener){
    	if((question != null) && (answer != null)){
    		 ZonRequest request = new ZonRequest(serverUrl,
    				 ZonEndpoint.ZON_MEMBER_POST_NEW_QUESTION,
    				 "POST");
    		 
    		
    		    request.putParam("apiKey", apiKey);
    			request.putParam("member_id", memberId);
                request.putParam("question", question);
                request.putParam("answer", answer);                
                request.putParam("ap_ver", apVer);
                request.putParam("os_type", osType);
                request.putParam("os_version", osVersion);
                request.putParam("dpi_type", dpiType);
                request.setListener(listener);    
                request.setProgress(connectTimeout, readTimeout);    
                sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Posts a new answer to a question.
     * @param memberId  User name
     * @param answer    The answer to be sent
     * @param listener  The callback for the results
     */
    public void postAnswer(String memberId,
    		String answer,
    		RequestInterceptor listener){
    	if((memberId != null) && (answer != null)){
    		ZonRequest request = new ZonRequest(serverUrl,
    				ZonEndpoint.ZON_MEMBER_POST_ANSWER,
    				"GET");
    		
    		request.putParam("member_id", memberId);
            request.putParam("answer", answer);
            request.putParam("ap_ver", apVer);
            request.putParam("os_type", osType);
            request.putParam("os_version", osVersion);
            request.putParam("dpi_type", dpiType);
            request.setListener(listener);    
            request.setProgress(connectTimeout, readTimeout);    
            sendRequest(request);
    	}    			
    		
    }
    
    /**
     * Registers the member to the server.
     * @param memberId  User name
     * @param password  Password
     * @param password2 Confirmation of the password
     * @param question  The forgotten password question
     * @param answer    The corresponding answer to the forgotten password 
     * question
     * @param listener  The callback for the results
     */
    public void register(String memberId,
    		String password,
    		String password2,
    		String question,
    		String answer,
    		RequestInterceptor listener){
    	
    	if((memberId != null) &&
    		(password != null) &&
    		(password2 != null) &&
    		(question != null) && (answer != null)){
    		
    		ZonRequest request = new ZonRequest(serverUrl,
    				ZonEndpoint.ZON_MEMBER_REGISTER,
    				"POST");
    		
    		request.putParam("member_id", memberId);
    		request.putParam("password", password);
    		request.putParam("password2", password2);
    		request.putParam("question", question);
    		request.putParam("answer", answer);
    		request.putParam("ap_ver", apVer);
    		request.putParam("os_type", osType);
            request.putParam("os_version", osVersion);
    		request.putParam("dpi_type", dpiType);
    		request.setListener(listener);
    		request.setProgress(connectTimeout, readTimeout);
    		
    		sendRequest(request);
    	}
    }
    
    /**
     * Sets a new status to the server.
     * @param statusId      ID of the status
     * @param message       The text message to be sent
     * @param imageData     Data of the image
     * @param imageId       ID of the image resource
     * @param groupIds      Group where the status will be sent
     * @param uniqueCode    Unique code of the message
     * @param listener      The callback for the results
     */
    public void postStatus(String statusId,
    		String message,
    		String imageData,
    		String imageId,
    		String groupIds,
    		String uniqueCode,
    		RequestInterceptor listener){
    	
    	if(statusId != null) {
    		ZonRequest request = new ZonRequest(serverUrl,
    				ZonEndpoint.ZON_MEMBER_POST_STATUS,
    				"POST");
    		
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("status_id", statusId);
            request.putParam("message", message);
            request.putParam("image_data", imageData);
            request.putParam("image_id", imageId);
            request.putParam("group_ids", groupIds);
            request.putParam("unique_code", uniqueCode);
            request.putParam("ap_ver", apVer);
            request.putParam("os_type", osType);
            request.putParam("os_version", osVersion);
            request.putParam("dpi_type", dpiType);
            request.setListener(listener);    
            request.setProgress(connectTimeout, readTimeout);    
            sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Removes a status from the server.
     * @param messageId The ID of the status to be removed
     * @param groupId   The ID of the group of the status
     * @param listener  The callback for the results
     */
    public void removeStatus(String messageId,
    		String groupId,
    		RequestInterceptor listener){
    	if((messageId != null) && (groupId != null)) {
    	ZonRequest request = new ZonRequest(serverUrl,
    			ZonEndpoint.ZON_MEMBER_REMOVE_STATUS,
    			"POST");
    				
    				request.putParam("apiKey", apiKey);
                    request.putParam("member_id", memberId);
                    request.putParam("group_id", groupId);
                    request.putParam("parent_id", messageId);
                    request.putParam("ap_ver", apVer);
                    request.putParam("os_type", osType);
                    request.putParam("os_version", osVersion);
                    request.putParam("dpi_type", dpiType);
                    request.setListener(listener);    
                    request.setProgress(connectTimeout, readTimeout);  
    				sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Gets activity notices from jnotice.
     * @param getCount          The number of jnotices to be returned
     * @param newerId           A valid jnotice id
     * @param olderId           A valid jnotice id
     * @param listener          The callback for the results
     */
    public void getJnoticeList(String getCount,
    		String newerId,
    		String olderId,
    		RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_MEMBER_GET_JNOTICE_LIST, 
                "GET"); 
        
    	request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("get_count", getCount);
        request.putParam("newer_id", newerId);
        request.putParam("older_id", olderId);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);   
        
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Gets a detailed jnotice message.
     * @param parentId  The id of the parent jnotice message
     * @param listener  The callback for the results
     */
    public void getJnoticeDetail(String parentId,
    		RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_MEMBER_GET_JNOTICE_DETAIL, 
                "GET"); 
        
    	request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("parent_id", parentId);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);   
        
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Gets the display company.
     * @param listener  The callback for the results
     */
    public void getDisplayCompany(RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_MEMBER_GET_DISPLAY_COMPANY, 
                "GET"); 
        
    	request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);   
        
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Sets the display company for the displayed group for the account.
     * @param displayCompanies  The company id of the groups to be displayed
     * @param isAllDisable      Check if all groups are disabled or not
     * @param listener          The callback for the results
     */
    public void postDisplayCompany(String displayCompanies,
    		String isAllDisable,
    		RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_MEMBER_POST_DISPLAY_COMPANY, 
                "POST"); 
        
    	request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("is_all_disable", isAllDisable);
        request.putParam("display_companies", displayCompanies);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);   
        
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Posts a comment to a status.
     * @param parentId      The id of the parent status
     * @param groupId       The id of the group where the parent status was 
     * originated
     * @param uniqueCode    A unique string for the comment to be given by the 
     * client
     * @param message       The comment to be sent to the server
     * @param imageData     Data of the image
     * @param kindId        Kind of the status
     * @param newerId       A valid message id
     * @param general1      General information 1
     * @param general2      General information 2
     * @param general3      General information 3
     * @param general4      General information 4
     * @param general5      General information 5
     * @param imageId       ID of the image resource
     * @param listener      The callback for the results
     */
    public void postMessage(String parentId,
    		String groupId,
    		String uniqueCode,
    		String message,
    		String imageData,
    		String kindId,
    		String newerId,
    		String general1,
    		String general2,
    		String general3,
    		String general4,
    		String general5,
    		String imageId,
    		RequestInterceptor listener){
    	if((parentId != null) && 
    		(groupId != null) &&
    			((message != null) ||
    			(imageData != null) ||
    			(imageId != null))){
    		
    		ZonRequest request = new ZonRequest(serverUrl,
                    ZonEndpoint.ZON_MEMBER_POST_MESSAGE, 
                    "POST"); 
            
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("parent_id", parentId);
            request.putParam("group_id", groupId);
            request.putParam("unique_code", uniqueCode);
            request.putParam("message", message);
            request.putParam("image_data", imageData);
            request.putParam("kind_id", kindId);
            request.putParam("newer_id", newerId);
            request.putParam("general1", general1);
            request.putParam("general2", general2);
            request.putParam("general3", general3);
            request.putParam("general4", general4);
            request.putParam("general5", general5);
            request.putParam("image_id", imageId);
            request.putParam("ap_ver", apVer);
            request.putParam("os_type", osType);
            request.putParam("os_version", osVersion);
            request.putParam("dpi_type", dpiType);
            request.setListener(listener);    
            request.setProgress(connectTimeout, readTimeout);   
            
            sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }//end postMessage
    
    /**
     * Removes a comment from the server given the message ID.
     * @param messageId The message ID of the comment to be removed
     * @param listener  The callback for the results
     */
    public void removeComment(String messageId,
    		RequestInterceptor listener){
    	if(messageId != null){
	    	ZonRequest request = new ZonRequest(serverUrl,
	    			ZonEndpoint.ZON_MEMBER_REMOVE_COMMENT,
	    			"POST");
	    				
	    				request.putParam("apiKey", apiKey);
	                    request.putParam("member_id", memberId);
	                    request.putParam("message_id", messageId);
	                    request.putParam("ap_ver", apVer);
	                    request.putParam("os_type", osType);
	                    request.putParam("os_version", osVersion);
	                    request.putParam("dpi_type", dpiType);
	                    request.setListener(listener);    
	                    request.setProgress(connectTimeout, readTimeout);  
	    				sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Returns the list of groups a status was posted to.
     * @param parentId  The id of the status
     * @param listener  The callback for the results
     */
    public void getPostedGroupList(String parentId,
    		RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_GROUP_POSTED_GROUP_LIST, 
                "GET"); 
        
    	request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("parent_id", parentId);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);   
        
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    public void getCompanyStatusHistory(String companyId,
    		String fromNum,
    		String getCount,
    		RequestInterceptor listener){
    	if(companyId != null){
	    	ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_MEMBER_COMPANY_STATUS_HISTORY, 
	                "GET"); 
	        
	    	request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("company_id", companyId);
	        request.putParam("from_num", fromNum);
	        request.putParam("get_count", getCount);
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
	        request.setListener(listener); 
	        request.setProgress(connectTimeout, readTimeout);   
	        
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Marks a status as read.
     * @param targetId  The status ID
     * @param groupId   The ID of the group of the status
     * @param listener  The callback for the results
     */
    public void postReadStatus(String targetId,
    		String groupId,
    		RequestInterceptor listener){
    	if((targetId != null) && (groupId != null)){
	    	ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_GROUP_POST_READ, 
	                "POST"); 
	        
	    	request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("parent_id", targetId);
	        request.putParam("group_id", groupId);	        
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
	        request.setListener(listener);    
	        request.setProgress(connectTimeout, readTimeout);   
	        
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
   
    /**
     * Marks a company status as read.
     * @param targetId      The status ID
     * @param groupId       ID of the group
     * @param listener      The callback for the results
     */
    public void popular(String targetId,
    		String groupId,
    		RequestInterceptor listener){
	    	ZonRequest request = new ZonRequest(serverUrl,
	                ZonEndpoint.ZON_GROUP_POST_READ_COMPANY, 
	                "POST"); 
	        
	    	request.putParam("apiKey", apiKey);
	        request.putParam("member_id", memberId);
	        request.putParam("parent_id", targetId);
	        request.putParam("group_id", groupId);
	        request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
	        request.setListener(listener);    
	        request.setProgress(connectTimeout, readTimeout);   
	        
	        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    
    /**
     * Returns a list of all the companies a member belongs to.
     * @param listener  The callback for the results
     */
    public void getGroupBelongList(RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_GROUP_BELONG_LIST, 
                "GET"); 
        
    	request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);
        request.setProgress(connectTimeout, readTimeout);        
        
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Gets the comments posted to a group starting from parent comment.
     * @param groupId   The id of the group to get comments from
     * @param parentId  The latest message that the user has
     * @param kind      The group message type
     * @param getCount  The number of messages to be returned
     * @param newerId   A valid message id
     * @param olderId   A valid message id
     * @param general1      General information 1
     * @param general2      General information 2
     * @param general3      General information 3
     * @param general4      General information 4
     * @param general5      General information 5
     * @param listener  The callback for the results
     */
    public void getGroupCommentList(String groupId,
    		String parentId,
    		String kind,
    		String getCount,
    		String newerId,
    		String olderId,
    	    String general1,
    	    String general2,
    		String general3,
    		String general4,
    		String general5,
    		RequestInterceptor listener){
    	if((groupId != null) && (parentId != null) && (kind != null)) {
    	   ZonRequest request = new ZonRequest(serverUrl,
    			ZonEndpoint.ZON_GROUP_COMMENT_LIST, 
                "GET");
    	   
    	   request.putParam("apiKey", apiKey);
           request.putParam("member_id", memberId);
           request.putParam("group_id", groupId);
           request.putParam("parent_id", parentId);
           request.putParam("kind", kind);
           request.putParam("get_count", getCount);
           request.putParam("newer_id", newerId);
           request.putParam("older_id", olderId);    
           request.putParam("general1", general1); 
           request.putParam("general2", general2);
           request.putParam("general3", general3);
           request.putParam("general4", general4);
           request.putParam("general5", general5);
           request.putParam("ap_ver", apVer);
	       request.putParam("os_type", osType);
	       request.putParam("os_version", osVersion);
	       request.putParam("dpi_type", dpiType);
           request.setListener(listener);
           request.setProgress(connectTimeout, readTimeout);        
           
           sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }//end getGroupCommentList
    
    /**
     * Gets the comments posted to a company status.
     * @param parentId  The id of the parent status
     * @param getCount  The number of messages to be returned
     * @param newerId   A valid message id
     * @param olderId   A valid message id
     * @param listener  The callback for the results
     */
    public void getGroupCompanyCommentList(String parentId,
    		String getCount,
    		String newerId,
    		String olderId,
    		RequestInterceptor listener){
    	if(parentId != null) {
    	   ZonRequest request = new ZonRequest(serverUrl,
    			ZonEndpoint.ZON_GROUP_COMPANY_COMMENT_LIST,
                "GET");
    	   
    	   request.putParam("apiKey", apiKey);
           request.putParam("member_id", memberId);
           request.putParam("parent_id", parentId);
           request.putParam("get_count", getCount);
           request.putParam("newer_id", newerId);
           request.putParam("older_id", olderId);
           request.putParam("ap_ver", apVer);
	       request.putParam("os_type", osType);
	       request.putParam("os_version", osVersion);
	       request.putParam("dpi_type", dpiType);
           request.setListener(listener);
           request.setProgress(connectTimeout, readTimeout);
           
           sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Returns the member timeline of a group.
     * @param groupId   The id of the group
     * @param getCount  The number of messages to be returned
     * @param newerId   A valid message id
     * @param olderId   A valid message id
     * @param listener  The callback for the results
     */
    public void getGroupMemberTimeline(String groupId,
    		String getCount,
    		String newerId,
    		String olderId,
    		RequestInterceptor listener){
    	if(groupId != null) {
    	   ZonRequest request = new ZonRequest(serverUrl,
    			ZonEndpoint.ZON_GROUP_MEMBER_TIMELINE, 
                "GET");
    	   
    	   request.putParam("apiKey", apiKey);
           request.putParam("member_id", memberId);
           request.putParam("group_id", groupId);
           request.putParam("get_count", getCount);
           request.putParam("newer_id", newerId);
           request.putParam("older_id", olderId);   
           request.putParam("ap_ver", apVer);
	       request.putParam("os_type", osType);
	       request.putParam("os_version", osVersion);
	       request.putParam("dpi_type", dpiType);
           request.setListener(listener);
           request.setProgress(connectTimeout, readTimeout);        
           
           sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Registers a group to the server.
     * @param groupName     The name of the group to be registered
     * @param isAllowJoin   Whether the group allows anybody to join
     * @param imageType     Type of image
     * @param imageId       ID of the image resource
     * @param imageData     Data of the image
     * @param listener      The callback for the results
     */
    public void registerGroup(String groupName, 
    		String isAllowJoin,
    		String imageType,
    		String imageId,
    		String imageData,
    		RequestInterceptor listener){
    		if(groupName != null){
    			ZonRequest request = new ZonRequest(serverUrl,
    					ZonEndpoint.ZON_GROUP_REGISTER, 
    					"POST");
    			
    			request.putParam("apiKey", apiKey);
                request.putParam("member_id", memberId);
                request.putParam("group_name", groupName);
                request.putParam("is_allow_join", isAllowJoin);
                request.putParam("image_type", imageType);
                request.putParam("image_id", imageId);
                request.putParam("image_data", imageData);
                request.putParam("ap_ver", apVer);
	            request.putParam("os_type", osType);
	            request.putParam("os_version", osVersion);
	            request.putParam("dpi_type", dpiType);
                request.setListener(listener);
                request.setProgress(connectTimeout, readTimeout);
                
                sendRequest(hasApiKey() ? request : buildRequest(request));
    		}			
    }
    
    /**
     * Changes the settings of a group.
     * @param groupId               The id of the group to be changed
     * @param groupName             The name of the group
     * @param isAllowJoin           Whether the group allows anybody to join
     * @param imageType             Type of image
     * @param imageId               ID of the image resource
     * @param imageData             Data of the image
     * @param isDisplayOldStatus    Display old status or not
     * @param listener        		The callback for the results
     */
    public void changeGroup(String groupId,
    		String groupName,
    		String isAllowJoin,
    		String imageType,
    		String imageId,
    		String imageData,
    		String isDisplayOldStatus,
    		RequestInterceptor listener){
    	if(groupId != null) {
    		ZonRequest request = new ZonRequest(serverUrl,
    				ZonEndpoint.ZON_GROUP_CHANGE,
    				"POST");
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("group_id", groupId);
            request.putParam("group_name", groupName);
            request.putParam("is_allow_join", isAllowJoin);
            request.putParam("is_display_old_status", isDisplayOldStatus);
            request.putParam("image_type", imageType);
            request.putParam("image_id", imageId);
            request.putParam("image_data", imageData);
            request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setProgress(connectTimeout, readTimeout);   
            
            sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Posts the group information.
     * @param groupId               The id of the group
     * @param isDisplayOldStatus    Display old status or not
     * @param listener              The callback for the results
     */
    public void postGroupInfo(String groupId,
    		String isDisplayOldStatus,
    		RequestInterceptor listener){
    	if(groupId != null) {
    		ZonRequest request = new ZonRequest(serverUrl,
    				ZonEndpoint.ZON_GROUP_POST_GROUP_INFO,
    				"POST");
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("group_id", groupId);
            request.putParam("is_display_old_status", isDisplayOldStatus);
            request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setProgress(connectTimeout, readTimeout);
            
            sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Joins or leaves a group in the server.
     * @param groupId          The id of the group
     * @param isJoining        Whether the member joins or leaves the group
     * @param targetMemberId   The id of the member
     * @param listener         The callback for the results
     */
    public void joinGroup(String groupId,
    		String isJoining,
    		String targetMemberId,
    		RequestInterceptor listener){
    	if((groupId != null) && (isJoining != null)){
    		ZonRequest request = new ZonRequest(serverUrl,
    				ZonEndpoint.ZON_GROUP_JOINING,
    				"POST");
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("group_id", groupId);
            request.putParam("is_joining", isJoining);
            request.putParam("target_member_id", targetMemberId);
            request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setProgress(connectTimeout, readTimeout);   
            
            sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Deletes a company in the server.
     * @param groupId   The id of the group to be deleted
     * @param listener  The callback for the results
     */
    public void deleteGroup(String groupId,
    		RequestInterceptor listener){
    	if(groupId != null){
    		ZonRequest request = new ZonRequest(serverUrl,
    				ZonEndpoint.ZON_GROUP_DELETE,
    				"POST");
    		
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("group_id", groupId);
            request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setProgress(connectTimeout, readTimeout);   
            
            sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Returns a list of all the members of a company.
     * @param groupId           The group ID to obtain the list from
     * @param targetMemberId    The member to check in the group
     * @param checkDateFrom     Check from time
     * @param listener          The callback for the results
     */
    public void getGroupMemberList(String groupId,
    		String targetMemberId,
    		String checkDateFrom,
    		RequestInterceptor listener){
    	if(groupId != null) {
    		ZonRequest request = new ZonRequest(serverUrl,
    				ZonEndpoint.ZON_GROUP_MEMBER_LIST,
    				"GET");
    		
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("group_id", groupId);
            request.putParam("target_member_id", targetMemberId);
            request.putParam("check_date_from", checkDateFrom);
            request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setProgress(connectTimeout, readTimeout);
            
            sendRequest(hasApiKey() ? request : buildRequest(request));    	    	
    	}
    }
    
    /**
     * Returns the members who have read a status.
     * @param groupId   group id of the comments
     * @param parentId	parent id to select the read member list
     * @param listener  The callback for the results
     */
    public void getReadMemberList(String groupId , 
    		String parentId, 
    		RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl, 
    			ZonEndpoint.ZON_GROUP_READ_MEMBER_LIST, 
    			"GET");
    	
    	request.putParam("apiKey", apiKey);
    	request.putParam("member_id", memberId);
    	request.putParam("group_id", groupId);
    	request.putParam("parent_id", parentId);
    	request.putParam("ap_ver", apVer);
    	request.putParam("os_type", osType);
    	request.putParam("os_version", osVersion);
    	request.putParam("dpi_type", dpiType);
    	
		request.setListener(listener);
		request.setProgress(connectTimeout, readTimeout);
		
		sendRequest(hasApiKey() ? request : buildRequest(request));
    }

    /**
     * Returns a list of all members.
     * @param checkDateFrom     Check from time
     * @param listener  The callback for the results
     */
    public void getAllMember(String checkDateFrom,
    		RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl,
    			ZonEndpoint.ZON_MEMBER_GET_ALL_MEMBER,
    			"GET");
    	
    	request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("check_date_from", checkDateFrom);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);
        request.setProgress(connectTimeout, readTimeout);
        
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Sends a direct message to a member.
     * @param targetMemberId    The id of the member to send dm
     * @param uniqueCode        A unique string for the message to be given by 
     * the client
     * @param message           The message to be sent to the server
     * @param imageData         Data of the image
     * @param newerId           A valid message id
     * @param general1      General information 1
     * @param general2      General information 2
     * @param general3      General information 3
     * @param general4      General information 4
     * @param general5      General information 5
     * @param imageId       ID of the image resource
     * @param listener          The callback for the results
     */
    public void postDm(String targetMemberId, 
    		String uniqueCode, 
    		String message, 
    		String imageData, 
    		String newerId,
    		String general1,
    		String general2,
    		String general3,
    		String general4,
    		String general5,
    		String imageId,
    		RequestInterceptor listener){
    	if((targetMemberId != null) &&
    			((message != null) ||
    			(imageData != null) ||
    			(imageId != null))) {
    		
    		ZonRequest request = new ZonRequest(serverUrl,
    	    			ZonEndpoint.ZON_MEMBER_POST_DM,
    	    			"POST");
    		
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("target_member_id", targetMemberId);
            request.putParam("unique_code", uniqueCode);
            request.putParam("message", message);
            request.putParam("image_data", imageData);
            request.putParam("newer_id", newerId);
            request.putParam("general1", general1);
            request.putParam("general2", general2);
            request.putParam("general3", general3);
            request.putParam("general4", general4);
            request.putParam("general5", general5);
            request.putParam("image_id", imageId);
            request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setProgress(connectTimeout, readTimeout);
            
            sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    /**
     * Returns the DM list of a member
     * @param targetMemberId    The member to get messages from
     * @param getCount          The number of messages to be returned
     * @param newerId           A valid message id
     * @param olderId           A valid message id
     * @param general1      General information 1
     * @param general2      General information 2
     * @param general3      General information 3
     * @param general4      General information 4
     * @param general5      General information 5
     * @param listener          The callback for the results
     */
    public void getDmList(String targetMemberId,
    		String getCount,
    		String newerId,
    		String olderId,
    		String general1,
    		String general2,
    		String general3,
    		String general4,
    		String general5,
    		RequestInterceptor listener){
    	if(targetMemberId != null){
    		ZonRequest request = new ZonRequest(serverUrl,
    	    			ZonEndpoint.ZON_MEMBER_DM_LIST,
    	    			"GET");
    		
    		request.putParam("apiKey", apiKey);
            request.putParam("member_id", memberId);
            request.putParam("target_member_id", targetMemberId);
            request.putParam("get_count", getCount);
            request.putParam("newer_id", newerId);
            request.putParam("older_id", olderId);
            request.putParam("general1", general1);
            request.putParam("general2", general2);
            request.putParam("general3", general3);
            request.putParam("general4", general4);
            request.putParam("general5", general5);
            request.putParam("ap_ver", apVer);
	        request.putParam("os_type", osType);
	        request.putParam("os_version", osVersion);
	        request.putParam("dpi_type", dpiType);
            request.setListener(listener);
            request.setProgress(connectTimeout, readTimeout);
            
            sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }//end getDmList
    
    /**
     * Deletes the member from the server.
     * @param listener  The callback for the results
     */
    public void deleteMember(RequestInterceptor listener){
    	ZonRequest request = new ZonRequest(serverUrl,
                ZonEndpoint.ZON_MEMBER_DELETE, 
                "GET"); 
        
    	request.putParam("apiKey", apiKey);
        request.putParam("member_id", memberId);
        request.putParam("ap_ver", apVer);
        request.putParam("os_type", osType);
        request.putParam("os_version", osVersion);
        request.putParam("dpi_type", dpiType);
        request.setListener(listener);    
        request.setProgress(connectTimeout, readTimeout);
        
        sendRequest(hasApiKey() ? request : buildRequest(request));
    }
    
    /**
     * Removes a DM from the server given the message ID.
     * @param messageId The message ID of the DM to be removed
     * @param listener  The callback for the results
     */
    public void removeDm(String messageId,
    		RequestInterceptor listener){
    	if(messageId != null){
	    	ZonRequest request = new ZonRequest(serverUrl,
	    			ZonEndpoint.ZON_MEMBER_REMOVE_DM,
	    			"POST");
	    				
	    				request.putParam("apiKey", apiKey);
	                    request.putParam("member_id", memberId);
	                    request.putParam("message_id", messageId);
	                    request.putParam("ap_ver", apVer);
	                    request.putParam("os_type", osType);
	                    request.putParam("os_version", osVersion);
	                    request.putParam("dpi_type", dpiType);
	                    request.setListener(listener);    
	                    request.setProgress(connectTimeout, readTimeout);  
	    				sendRequest(hasApiKey() ? request : buildRequest(request));
    	}
    }
    
    public void setServerUrl(String url){
        this.serverUrl = url;
    }
    
    public void setMemberId(String memberId){
        this.memberId = memberId;
    }
    
    public void setPassword(String password){
        this.password = password;
    }
    
    public void setGcmRegId(String gcmRegId){
        this.gcmRegId = gcmRegId;
    }
    
    public void setApiKey(String apiKey){
    	this.apiKey = apiKey;
    }
    
    public void setApVer(String apVer){
        this.apVer = apVer;
    }
    
    public void setOsType(String osType){
        this.osType = osType;
    }
    
    public void setOsVersion(String osVersion){
        this.osVersion = osVersion;
    }
    
    public void setDpiType(String dpiType){
        this.dpiType = dpiType;
    }
    
    /**
     * Sets the timeout period for connections.
     * @param timeout   The timeout
     */
    public void setConnectTimeout(int timeout){
        this.connectTimeout = timeout;
    }
    
    public void setReadTimeout(int timeout){
        this.readTimeout = timeout;
    }
    
    final boolean isReady(){
    	return this.ready;
    }
    
    public String getApiKey(){
    	return this.apiKey;
    }
    
    synchronized public void markReady(){
        this.ready = true;
    }
    
    public boolean hasCredentials(){
        return memberId != null && 
                password != null && 
                !memberId.isEmpty() && 
                !password.isEmpty();
    }
    
    public boolean hasApiKey(){
    	return apiKey != null && !apiKey.isEmpty();
    }
    
    static void logParams(Map<String, List<String>> params){
        String message = "";
        for(String key : params.keySet()){
            message += key + ":" + params.get(key) + "\n";
        }
        
        ZonLogger.logDebug("Communicator", message);
    }
}//end class
