/*
 * Implements TorreriaRepository by forwarding every call to the matching ApiCall function with the
 * same arguments. It returns that function's NetworkResult as is. It holds no state and adds no
 * caching, retries or token lookup. Callers must therefore pass the session token themselves, such
 * as the one SessionRepository.requireToken returns.
 */
package com.torreria.data.repository

import com.torreria.business.BusinessEntity
import com.torreria.business.BusinessInteractionType
import com.torreria.data.remote.ApiCall
import com.torreria.domain.model.CategoryEntity
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.HomeSlider
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.SliderInteractionType
import com.torreria.domain.model.UpdateLocationResponse
import com.torreria.domain.model.VerifiedSession
import com.torreria.domain.repository.TorreriaRepository
import com.torreria.domain.repository.PushPlatform

class DefaultTorreriaRepository internal constructor() : TorreriaRepository {

    // Auth
    override suspend fun sendOtp(phoneNumber: String): NetworkResult<Unit> =
        ApiCall.sendOtp(phoneNumber)

    /**
     * Together with sendOtp, this is the only call in the class that takes no token.
     */
    override suspend fun verifyOtp(
        phoneNumber: String, code: String
    ): NetworkResult<VerifiedSession> = ApiCall.verifyOtp(phoneNumber, code)

    // Location
    override suspend fun getCities(token: String): NetworkResult<List<CityDto>> =
        ApiCall.getCities(token)

    /**
     * The query is passed through unchanged, so any trimming or empty-query handling is left to
     * ApiCall or the caller.
     */
    override suspend fun getNeighborhoods(
        cityId: Long, token: String, query: String
    ): NetworkResult<List<NeighborhoodDto>> = ApiCall.getNeighborhoods(cityId, token, query)

    /**
     * Returns an UpdateLocationResponse, the same type that SessionRepository.updateLocation
     * persists.
     */
    override suspend fun updateLocation(
        cityId: Long, neighborhoodId: Long, name: String, token: String
    ): NetworkResult<UpdateLocationResponse> =
        ApiCall.updateLocation(cityId, neighborhoodId, name, token)

    // Home
    override suspend fun getCategories(token: String): NetworkResult<List<CategoryEntity>> =
        ApiCall.getCategories(token)

    /**
     * The token is the first argument here but the last one in getNeighborhoods and
     * updateLocation. Each wrapper passes its arguments in ApiCall's order. Swapping the two Long
     * ids would still compile but would send the wrong ids.
     */
    override suspend fun getHomeSliders(
        token: String, cityId: Long, neighborhoodId: Long
    ): NetworkResult<List<HomeSlider>> = ApiCall.getHomeSliders(token, cityId, neighborhoodId)

    override suspend fun recordSliderInteraction(
        token: String, sliderId: Long, type: SliderInteractionType
    ): NetworkResult<Unit> = ApiCall.recordSliderInteraction(token, sliderId, type)

    override suspend fun search(
        token: String,
        query: String
    ): NetworkResult<List<BusinessEntity>> = ApiCall.search(token, query)

    override suspend fun getFollowedBusinesses(
        token: String
    ): NetworkResult<List<BusinessEntity>> = ApiCall.getFollowedBusinesses(token)

    /**
     * A null categoryId is passed on as null. The call goes to getBusinessesByNeighborHood, whose
     * name differs from this method's.
     */
    override suspend fun getBusinesses(
        token: String, neighborhoodId: Long, categoryId: Long?
    ): NetworkResult<List<BusinessEntity>> =
        ApiCall.getBusinessesByNeighborHood(token, neighborhoodId, categoryId)

    override suspend fun getRecentBusinesses(
        token: String
    ): NetworkResult<List<BusinessEntity>> = ApiCall.getRecentBusinesses(token)

    /**
     * The limit is forwarded without bounds checks, so zero or negative values reach ApiCall as
     * given.
     */
    override suspend fun getFeaturedBusinesses(
        token: String, limit: Int
    ): NetworkResult<List<BusinessEntity>> = ApiCall.getFeaturedBusinesses(token, limit)

    override suspend fun getBusiness(
        token: String, businessId: Long
    ): NetworkResult<BusinessEntity> = ApiCall.getBusiness(token, businessId)

    /**
     * Follow and unfollow both return the BusinessEntity that ApiCall gives back, not Unit.
     */
    override suspend fun followBusiness(token: String, businessId: Long): NetworkResult<BusinessEntity> =
        ApiCall.followBusiness(token, businessId)

    override suspend fun unfollowBusiness(token: String, businessId: Long): NetworkResult<BusinessEntity> =
        ApiCall.unfollowBusiness(token, businessId)

    /**
     * Returns NetworkResult<Unit>, so only success or failure is reported.
     */
    override suspend fun recordBusinessInteraction(
        token: String, businessId: Long, type: BusinessInteractionType
    ): NetworkResult<Unit> = ApiCall.recordBusinessInteraction(token, businessId, type)

    /**
     * The token is the session token and deviceToken is the push token. Both are Strings, so
     * swapping them would still compile.
     */
    override suspend fun registerPushToken(
        token: String, deviceToken: String, platform: PushPlatform
    ): NetworkResult<Unit> = ApiCall.registerPushToken(token, deviceToken, platform)
}
