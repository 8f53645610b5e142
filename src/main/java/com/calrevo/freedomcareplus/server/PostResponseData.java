package com.calrevo.freedomcareplus.server;

import java.util.List;

/**
 * Holds a POST response: success flag, server metadata, error entries and a ResponseData body. The
 * body's fields cover the results of the different endpoints, such as caregiver info, wallet,
 * insurance, coordinator and survey questions. debugOut flattens the main parts into one log line.
 */
public class PostResponseData {

    public boolean postSuccess;
    public String apiVersion;
    public String endpoint;
    public String responseCode;
    public String apiServer;

            /**
             * Non-static inner class, so each instance needs an enclosing PostResponseData.
             */
            public class ResponseData {
                public String ActionTaken = null;
                public String ResponseResult = null;
                public String CaregiverID = null;
                public Integer officeid;
                public Integer rpmshowbinah;
                public String sfid;
                public String postsurveyanswer;

                public List<SurveyQuestion> getsurveyquestion;

                public List<InstaResult> instaresult;

                public Integer isinstavisit;

                public List<DutyCodePOC> poc;

                public FCCoordRecord getcoordinator;

                public List<FCInsuranceRecord> insuranceinfo;

                public FCCaregiverDetails cginfo;

                public ChangeScheduleResponse mfresponse;

                public List<FCInstaPayVisit> caregiverwallet;
                public WalletTotal caregiverwallettotal;
            };

            public List<ErrorData> errorData;
            public ResponseData responseData;

            /**
             * Leaves errorData and responseData null and postSuccess false, so readers must
             * null-check both. GetResponseData starts its error list empty instead.
             */
            public PostResponseData() {
                apiVersion = null;
                endpoint = null;
                responseCode = null;
                apiServer = null;
                responseData = null;
                errorData = null;
            }

            /**
             * Adds endpoint, responseCode, apiServer and ActionTaken only when they are non-null,
             * for example postSuccess = true, endpoint = x. Each error adds its code, field and
             * description, and string concatenation prints any missing part as null.
             */
            public String debugOut()
    {
        String strout = "postSuccess = " + Boolean.toString(postSuccess);

        if (endpoint != null) {
            strout = strout + ", endpoint = " + endpoint;
        }

        if (responseCode != null) {
            strout = strout + ", responseCode = " + responseCode;
        }

        if (apiServer != null) {
            strout = strout + ", apiServer = " + apiServer;
        }

        if (responseData != null) {
            if (responseData.ActionTaken != null)
                strout += ", ActionTaken = " + responseData.ActionTaken;
        }

        if (errorData != null && errorData.size() > 0)
        {
            for (int i = 0; i < errorData.size(); i++ ) {
                strout += ", errorCode = " + errorData.get(i).errorCode;
                strout += ", errorField = " + errorData.get(i).errorField;
                strout += ", errorDescription = " + errorData.get(i).errorDescription;

            }
        }

        return strout;
    }
}
