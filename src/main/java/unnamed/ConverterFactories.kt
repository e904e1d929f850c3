/*
 * Retrofit converter factory wrapping Gson, obtained through gson(). JsonFactory matches the exact
 * requested type: JSONObject and JSONArray are parsed from and written as JSON text, String
 * responses are the raw body, and everything else, generic types included, goes to Gson.
 */
package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Reads and writes org.json JSONObject/JSONArray bodies, reads String bodies, and leaves every
 * other type to Gson.
 */
object ConverterFactories {

    @JvmStatic
    fun gson(): Converter.Factory = JsonFactory(GsonConverterFactory.create())

    private class JsonFactory(private val gson: Converter.Factory) : Converter.Factory() {

        override fun responseBodyConverter(
            type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? = when (type) {
            // The whole body is read into memory; malformed JSON throws JSONException, which fails
            // the call.
            JSONObject::class.java -> Converter<ResponseBody, JSONObject> { JSONObject(it.string()) }
            JSONArray::class.java -> Converter<ResponseBody, JSONArray> { JSONArray(it.string()) }
            String::class.java -> Converter<ResponseBody, String> { it.string() }
            else -> gson.responseBodyConverter(type, annotations, retrofit)
        }

        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? = when (type) {
            // Written by toString with the UTF-8 JSON media type; a String request body is not
            // matched here and goes to Gson.
            JSONObject::class.java, JSONArray::class.java ->
                Converter<Any, RequestBody> { it.toString().toRequestBody(JSON) }
            else -> gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
        }
    }

    private val JSON = "application/json; charset=UTF-8".toMediaType()
}
