/*
 * Declares the suspend data calls the app makes to its backend, each reporting success or failure
 * through a NetworkResult instead of a bare value. Most calls take a session token first, while
 * updateLocation and getNeighborhoods take it after their ids. sendOtp and verifyOtp take no token
 * and are the only calls that yield a VerifiedSession. The remaining calls cover home sliders,
 * business lists and details, categories, location choice, interaction logging and push
 * registration.
 */
package com.torreria.domain.repository

import com.torreria.business.BusinessEntity
import com.torreria.business.BusinessInteractionType
import com.torreria.domain.model.CategoryEntity
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.HomeSlider
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.SliderInteractionType
import com.torreria.domain.model.UpdateLocationResponse
import com.torreria.domain.model.VerifiedSession

interface TorreriaRepository {
    suspend fun getHomeSliders(token: String, cityId: Long, neighborhoodId: Long): NetworkResult<List<HomeSlider>>
    suspend fun recordSliderInteraction(token: String, sliderId: Long, type: SliderInteractionType): NetworkResult<Unit>
    suspend fun recordBusinessInteraction(token: String, businessId: Long, type: BusinessInteractionType): NetworkResult<Unit>
    /**
     * Callers that omit limit ask for 10 featured businesses.
     */
    suspend fun getFeaturedBusinesses(token: String, limit: Int = 10): NetworkResult<List<BusinessEntity>>
    suspend fun getRecentBusinesses(token: String): NetworkResult<List<BusinessEntity>>
    suspend fun search(token: String, query: String): NetworkResult<List<BusinessEntity>>
    suspend fun getBusinesses(token: String, neighborhoodId: Long, categoryId: Long?): NetworkResult<List<BusinessEntity>>
    suspend fun getFollowedBusinesses(token: String): NetworkResult<List<BusinessEntity>>
    suspend fun getCategories(token: String): NetworkResult<List<CategoryEntity>>
    suspend fun getBusiness(token: String, businessId: Long): NetworkResult<BusinessEntity>
    /**
     * Follow and unfollow hand back a BusinessEntity instead of Unit, so a caller can take the
     * business from the result.
     */
    suspend fun followBusiness(token: String, businessId: Long): NetworkResult<BusinessEntity>
    suspend fun unfollowBusiness(token: String, businessId: Long): NetworkResult<BusinessEntity>
    suspend fun updateLocation(cityId: Long, neighborhoodId: Long, name: String, token: String): NetworkResult<UpdateLocationResponse>
    /**
     * The platform value tells the backend which of the PushPlatform kinds the device token
     * belongs to.
     */
    suspend fun registerPushToken(
        token: String,
        deviceToken: String,
        platform: PushPlatform,
    ): NetworkResult<Unit>
    suspend fun getCities(token: String): NetworkResult<List<CityDto>>
    suspend fun getNeighborhoods(cityId: Long, token: String, query: String = ""): NetworkResult<List<NeighborhoodDto>>

    suspend fun sendOtp(phoneNumber: String): NetworkResult<Unit>
    suspend fun verifyOtp(phoneNumber: String, code: String): NetworkResult<VerifiedSession>
}
