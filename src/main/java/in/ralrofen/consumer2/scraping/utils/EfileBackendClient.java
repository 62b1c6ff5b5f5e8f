/*
 * HTTP client for the e-filing backend, where every call is a POST to a path under
 * EfilingBackendUrl built from an assessment year, carrying the session id as an sid cookie. The
 * three request methods return raw OkHttp responses for the caller to check and read.
 * HandleEfileAutomationResult takes one portal response, forwards its body and the automation step
 * to the backend, and parses the JSON reply into an AutomationHandlerResponse. That method uses
 * the ay field from the constructor, while the other request methods take ay as an argument.
 */
package in.ralrofen.consumer2.scraping.utils;

import in.ralrofen.consumer2.scraping.dto.EfileScraperDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EfileBackendClient {
    protected OkHttpClient client;
    protected String sessionId;
    /**
     * Read once when the class loads, so the efiling.backend.url property must be set before then
     * to replace the default.
     */
    public final static String EfilingBackendUrl = System.getProperty("efiling.backend.url", "https://efiling-backend.example");
    protected int ay;

    public EfileBackendClient(String sid, int ay) {
        this.sessionId = sid;
        this.ay = ay;
        // The call timeout bounds the whole exchange, so a slow response can fail even when each
        // single read stays under its own limit.
        this.client = new OkHttpClient.Builder()
                .callTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(chain -> {
                    // sessionId is read on every request, so a later change to it affects later
                    // calls; a null id is sent as sid=null.
                    Request newRequest = chain.request().newBuilder()
                            .addHeader("Cookie", String.format("sid=%s", this.sessionId))
                            .build();
                    return chain.proceed(newRequest);
                }).build();
    }

    /**
     * path must be a full URL; network failures throw IOException, but non-2xx statuses return
     * normally and callers must check them.
     */
    private Response sendRequest(String path, String method, RequestBody body) throws IOException {
        try {
            Request request = new Request.Builder().url(path).method(method, body).build();
            return this.client.newCall(request).execute();
        } catch (IOException e) {
            throw e;
        }
    }


    /**
     * With ay 5 this posts an empty body to the base URL followed by /paytax/y5/0/GetEfilingJson.
     */
    public Response DownloadJson(int ay) throws IOException {
        String url = String.format("%s/paytax/y%d/0/GetEfilingJson", EfileBackendClient.EfilingBackendUrl, ay);
        // An empty JSON body is needed because OkHttp rejects a POST without a body.
        RequestBody body = RequestBody.create(EfileScraperRequestUtils.JSON, "");
        return this.sendRequest(url, "POST", body);
    }

    public Response InitiateFilingAttempt(int ay, String taskId) throws IOException {
        String url = String.format("%s/paytax/y%d/0/InitiateFilingAttempt", EfileBackendClient.EfilingBackendUrl, ay);
        RequestBody body = new FormBody.Builder()
                .add("requestId", taskId)
                .build();
        return this.sendRequest(url, "POST", body);
    }

    /**
     * A null acknowledgement number or automation JSON is sent as an empty string, and success as
     * the literal true or false.
     */
    public Response UpdateFilingStatus(int ay, String fId, String acknowledgementNo, boolean success, String itrType, String automationJsonResponse) throws IOException {
        String url = String.format("%s/paytax/y%d/0/UpdateEfileStatusPostAutomation", EfileBackendClient.EfilingBackendUrl, ay);
        RequestBody body = new FormBody.Builder()
                .add("ackNumber", acknowledgementNo == null ?  "" : acknowledgementNo)
                .add("filingId", fId)
                .add("success", success ? "true":"false")
                .add("itrType", itrType)
                .add("automationJsonResponse", automationJsonResponse == null ? "" : automationJsonResponse)
                .build();
        return this.sendRequest(url, "POST", body);
    }

    /**
     * Returns null when the key is missing or holds JSON null; otherwise optString turns
     * non-string values into text, so 5 becomes "5".
     */
    public static String getString(JSONObject obj, String key) {
        if (!obj.isNull(key)) {
            return obj.optString(key,null);
        }
        return null;
    }

    public EfileScraperDto.AutomationHandlerResponse HandleEfileAutomationResult(Response response, EfileScraperDto.AutomationHandlerDotnetRequest dotnetRequest, EfileScraperDto.EfileAutomationStep step, EfileScraperDto.ErrorType typeWhenNon2xx) throws IOException, JSONException {
        EfileScraperDto.AutomationHandlerResponse handlerResponse = new EfileScraperDto.AutomationHandlerResponse();
        
        // The body can be consumed only once, so it is kept in apiResponse and reused below.
        dotnetRequest.apiResponse = response.body().string();
        System.out.println(dotnetRequest.apiResponse);

        // A failed call with an empty body is replaced by a message, so code 503 with message
        // "Service Unavailable" gives "Api failed. Message: Service Unavailable; error code: 503";
        // a failed call with a body keeps that body.
        if (!response.isSuccessful() && dotnetRequest.apiResponse.isEmpty()) {
            dotnetRequest.apiResponse =
                    String.format("Api failed. Message: %s; error code: %d", response.message(), response.code());
        }
        
        dotnetRequest.automationStep = step;

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Null optional ids are left out of the form instead of being sent empty.
        if (dotnetRequest.downloadJsonNegasonicTaskId != null)
            bodyBuilder.add("DownloadJsonNegasonicTaskId", dotnetRequest.downloadJsonNegasonicTaskId);
        if (dotnetRequest.filingId != null)
            bodyBuilder.add("FilingId", dotnetRequest.filingId);
        bodyBuilder.add("ApiResponse", dotnetRequest.apiResponse);
        // step must not be null, since its toString is taken here.
        bodyBuilder.add("AutomationStep", dotnetRequest.automationStep.toString());
        bodyBuilder.add("EVerificationMethodUsed", "EVERIFY_NOW");
      
        Response dotnetResponse = this.sendRequest(
                String.format("%s/paytax/y%d/0/c3e7f8cc-54bb-4924-adc6-9779322637c9", EfileBackendClient.EfilingBackendUrl, ay),
                "POST", bodyBuilder.build());
        // A reply that is not JSON throws JSONException; the three boolean keys must be present
        // because getBoolean throws without them, while string fields fall back to null.
        JSONObject dataObj = new JSONObject(dotnetResponse.body().string());
        handlerResponse.ackNumber = getString(dataObj, "ackNumber");
        handlerResponse.email = getString(dataObj, "email");
        handlerResponse.filingId = getString(dataObj, "filingId");
        // An empty full name becomes null, so callers only need to check for null.
        handlerResponse.fullName = "".equals(getString(dataObj, "fullName")) ? null : getString(dataObj, "fullName");
        handlerResponse.isAdhaarLinkedWithUserId = dataObj.getBoolean("isAdhaarLinkedWithUserId");
        handlerResponse.isAdhaarMobileValidated = dataObj.getBoolean("isAdhaarMobileValidated");
        handlerResponse.success = dataObj.getBoolean("success");
        handlerResponse.mobileNo = getString(dataObj, "mobileNo");
        handlerResponse.transactionNumber = getString(dataObj, "transactionNumber");
        handlerResponse.reqId = getString(dataObj, "reqId");
        handlerResponse.aadhaarTxnId = getString(dataObj, "aadhaarTxnId");
        handlerResponse.itrType = getString(dataObj, "itrType");
        // optJSONArray gives null when error is missing or is not an array.
        JSONArray errors = dataObj.optJSONArray("error");
       
        // Each entry needs both type and message, since getString throws JSONException when either
        // is missing.
        if (errors != null && errors.length() != 0) {
            handlerResponse.error = new ArrayList<>();
            for (int j = 0; j < errors.length(); j++) {
                JSONObject eObj = errors.getJSONObject(j);
                String type = eObj.getString("type");
                String message = eObj.getString("message");
                handlerResponse.error.add(new EfileScraperDto.Error(type, message));
            }
        }

        return handlerResponse;
    }


}
