/*
 * Turns okhttp responses from the portal-status call and the JSON-download call into a boolean or
 * a result model. Each handler reads the response body once, and failures are reported as false or
 * null. The download handler also appends one typed error to the caller's list.
 */
package in.ralrofen.consumer2.scraping.utils;

import in.ralrofen.consumer2.scraping.dto.EfileScraperDto;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EfileScraperResponseHandlers {

    /**
     * Returns false on a non-success HTTP code without reading the body. Otherwise it reads the
     * whole body, which consumes it, and returns true only when both markers are present.
     */
    public static boolean HandlePortalStatusCheckResponse(Response portalStatusApiRes) throws IOException {
        if(!portalStatusApiRes.isSuccessful()) return false;
        String resBody = portalStatusApiRes.body().string();
        // the portal is considered up when its app shell with the loader is served
        if(resBody.contains("<app-root")){
            if(resBody.contains("loader"))
                return true;
        }

        return false;
    }


    /**
     * Returns the model only for a "Successful" status. Every other outcome adds exactly one error
     * to the caller's list, which must be non-null and mutable, and returns null.
     */
    public static EfileScraperDto.DownloadJsonSuccessModel HandleDownloadJsonResponse(Response downloadJsonRes, List<EfileScraperDto.Error> errors) throws IOException, JSONException {
        if (!downloadJsonRes.isSuccessful())
        {
            String errorMsg = downloadJsonRes.message();
            errors.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.VALIDATION_FAILED_API_UNSUCCESSFUL.name(), errorMsg));
            return null;
        }
        String result = downloadJsonRes.body().string();
        JSONObject resultJson = new JSONObject(result);
        // getString throws JSONException when a key is absent, so errorMessage and taskId are
        // required even on success.
        String status = resultJson.getString("downloadJsonStatus");
        String itrType = resultJson.optString("itrType", null); // can be missing
        String errorMsg = resultJson.getString("errorMessage");
        String taskId = resultJson.getString("taskId");

        // Each known failure status maps to its own error type. Any status not listed, such as an
        // empty string, falls to the default and is recorded as
        // VALIDATION_FAILED_API_UNSUCCESSFUL.
        switch (status){
            case "Successful":
                return new EfileScraperDto.DownloadJsonSuccessModel(resultJson.getString("itrJson"), taskId, itrType);
            case "ValidationErrorPresent":
                errors.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.VALIDATION_FAILED_ERRORS_PRESENT.name(), errorMsg));
                break;
            case "EfilingExpired":
                errors.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.VALIDATION_FAILED_EFILING_EXPIRED.name(), errorMsg));
                break;
            case "JsonValidationFailed":
                errors.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.VALIDATION_FAILED_WITH_FORMATTING_ERROR.name(), errorMsg));
                break;
            case "EfilingDisabled":
                errors.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.VALIDATION_FAILED_EFILING_DISABLED.name(), errorMsg));
                break;
            default:
                errors.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.VALIDATION_FAILED_API_UNSUCCESSFUL.name(), errorMsg));
        }

        return null;

    }
}
