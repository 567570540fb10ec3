package com.torreria.data.remote

import com.torreria.business.BusinessEntity
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import com.torreria.platform.createPlatformHttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

object ApiCall {
    private val client = createPlatformHttpClient().config {
        // These JSON headers are applied to every request made through this shared client.
        defaultRequest {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
        }
    }

    suspend fun getNeighborhoods(
        cityId: Long,
        token: String,
        query: String,
    ): NetworkResult<List<NeighborhoodDto>> {
        val fallbackError = "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u0645\u062d\u0644\u0647\u200c\u0647\u0627"
        // Any throw inside this block, including a JSON decode failure on a 2xx response, ends in
        // the generic connection error below rather than fallbackError.
        return runCatching {
            val response = client.get("$BASE_URL/cities/$cityId/neighborhoods") {
                header("Authorization", "Bearer $token")
                parameter("query", query)
                // The server returns at most 10 neighborhoods per query.
                parameter("limit", 10)
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<List<NeighborhoodDto>>())
            } else {
                // A non-2xx body that parseErrorMessage cannot read (null) falls back to the
                // list-specific message.
                val message = parseErrorMessage(response.bodyAsText()) ?: fallbackError
                NetworkResult.Error(message)
            }
        }.getOrElse {
            NetworkResult.Error("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631. \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.")
        }
    }

    suspend fun getBusinessesByNeighborHood(
        token: String,
        neighborhoodId: Long,
        categoryId: Long?,
    ): NetworkResult<List<BusinessEntity>> {
        val fallbackError = "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u06a9\u0633\u0628\u200c\u0648\u06a9\u0627\u0631\u0647\u0627"
        return runCatching {
            val response = client.get("$BASE_URL/businesses/by-neighborhood") {
                header("Authorization", "Bearer $token")
                parameter("neighborhoodId", neighborhoodId)
                // A null categoryId leaves the parameter out entirely instead of sending an empty
                // value.
                categoryId?.let { parameter("categoryId", it) }
            }
            if (response.status.isSuccess()) {
                NetworkResult.Success(response.body<List<BusinessEntity>>())
            } else {
                val message = parseErrorMessage(response.bodyAsText()) ?: fallbackError
                NetworkResult.Error(message)
            }
        }.getOrElse {
            NetworkResult.Error("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631. \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.")
        }
    }

}
