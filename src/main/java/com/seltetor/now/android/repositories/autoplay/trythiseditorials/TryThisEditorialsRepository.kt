/*
 * Declares a repository class built from a SessionManager and a TryThisEditorialsService, with no
 * body or members of its own.
 */
package com.seltetor.now.android.repositories.autoplay.trythiseditorials

import com.seltetor.now.android.api.SessionManager

class TryThisEditorialsRepository
constructor(loginRepository: SessionManager, tryThisEditorialsService: TryThisEditorialsService)
