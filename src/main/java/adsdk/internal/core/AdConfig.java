package adsdk.internal.core;

import com.velmenix.pulse.CompletionListener;
import com.velmenix.pulse.AdRequestSettings;
import com.velmenix.pulse.ContentMetadata;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Bundles request config, settings, extension type and pulse config for one ad request.
 */
public class AdConfig {
  public static enum ExtensionType {
    PAUSE_AD_EXTENSION,
    EXTENSION_REQUESTED
  }

  public ContentMetadata requestConfig;
  public AdRequestSettings adSettings;
  public ExtensionType extension;
  public b0 pulseConfig;

  public AdConfig() {
    requestConfig = new i_2();
    adSettings = new f0();
  }

  public AdConfig(ContentMetadata requestConfig,
                  AdRequestSettings adSettings, ExtensionType extension, b0 pulseConfig) {
    this.requestConfig = requestConfig;
    this.adSettings = adSettings;
    this.extension = extension;
    this.pulseConfig = pulseConfig;
  }

  /**
   * Overwrites this object's fields with the argument's values, including zero or null values. A
   * null argument changes nothing. A null adSettings or requestConfig on the argument sets the
   * matching field here to null. Extension and pulseConfig are replaced only when the argument's
   * are non-null.
   */
  public void mergeFrom(AdConfig adConfig) {
    if (adConfig != null) {
      if (adConfig.adSettings != null) {
        // this.adSettings must not be null here.
        this.adSettings.Q(adConfig.adSettings.n());
        this.adSettings.f0(adConfig.adSettings.B());
        this.adSettings.U(adConfig.adSettings.r());
        this.adSettings.H(adConfig.adSettings.f());
        this.adSettings.K(adConfig.adSettings.i());
        this.adSettings.J(adConfig.adSettings.h());
        this.adSettings.L(adConfig.adSettings.j());
        this.adSettings.I(adConfig.adSettings.g());
        this.adSettings.O(adConfig.adSettings.m());
        // Flag-backed fields are copied only when the source has them explicitly set, as reported
        // by b(name).
        if (adConfig.adSettings.b("gdprPersonaDataIncluded")) {
          this.adSettings.P(adConfig.adSettings.F());
        }
        if (adConfig.adSettings.b("gdprEnabled")) {
          this.adSettings.e(adConfig.adSettings.E());
        }
        this.adSettings.b0(adConfig.adSettings.x());
        this.adSettings.d0(adConfig.adSettings.z());
        this.adSettings.e0(adConfig.adSettings.A());
        this.adSettings.M(adConfig.adSettings.k());
        this.adSettings.W(adConfig.adSettings.t());
        this.adSettings.c0(adConfig.adSettings.y());
        // Each list is copied into a new ArrayList, and a null list becomes empty.
        this.adSettings.S(new ArrayList<>(adConfig.adSettings.p() != null ? adConfig.adSettings.p() : Collections.emptyList()));
        this.adSettings.X(new ArrayList<>(adConfig.adSettings.u() != null ? adConfig.adSettings.u() : Collections.emptyList()));
        this.adSettings.R(new ArrayList<>(adConfig.adSettings.o() != null ? adConfig.adSettings.o() : Collections.emptyList()));
        this.adSettings.Z(adConfig.adSettings.v());
        this.adSettings.V(adConfig.adSettings.s());
        this.adSettings.T(adConfig.adSettings.q());
        if (adConfig.adSettings.b("assetFilteringDisabled")) {
          this.adSettings.d(adConfig.adSettings.C());
        }
        if (adConfig.adSettings.b("cacheBustingEnforced")) {
          this.adSettings.N(adConfig.adSettings.D());
        }
      } else {
        this.adSettings = null;
      }

      if (adConfig.requestConfig != null) {
        this.requestConfig.o(adConfig.requestConfig.c());
        this.requestConfig.p(adConfig.requestConfig.d());
        this.requestConfig.v(adConfig.requestConfig.k());
        this.requestConfig.q(adConfig.requestConfig.f());
        this.requestConfig.t(adConfig.requestConfig.i());
        this.requestConfig.u(new ArrayList<>(adConfig.requestConfig.j() != null ? adConfig.requestConfig.j() : Collections.emptyList()));
        this.requestConfig.w(new ArrayList<>(adConfig.requestConfig.m() != null ? adConfig.requestConfig.m() : Collections.emptyList()));
        this.requestConfig.a(adConfig.requestConfig.g());
        // The map is copied into a new HashMap, and a null map becomes empty.
        this.requestConfig.s(new HashMap<>(adConfig.requestConfig.h() != null ? adConfig.requestConfig.h() : Collections.emptyMap()));
      } else {
        this.requestConfig = null;
      }
      if (adConfig.extension != null) {
        this.extension = adConfig.extension;
      }
      if (adConfig.pulseConfig != null) {
        this.pulseConfig = adConfig.pulseConfig;
      }
    }
  }

  /**
   * Fills unset fields of the argument with this object's values; zero and null count as unset.
   * The argument's settings and request config are changed in place and returned in a new
   * AdConfig. The argument's objects must not be null when this object's are. Extension and
   * pulseConfig always come from the argument, even when null.
   */
  public AdConfig combine(AdConfig adConfig) {
    AdConfig returnConfig = new AdConfig();

    returnConfig.pulseConfig = adConfig.pulseConfig;
    returnConfig.extension = adConfig.extension;

    if (this.adSettings != null) {
      AdRequestSettings src = this.adSettings;
      AdRequestSettings dest = adConfig.adSettings;
      if (src.n() != 0 && dest.n() == 0) {
        dest.Q(src.n());
      }
      if (src.B() != 0 && dest.B() == 0) {
        dest.f0(src.B());
      }
      if (src.r() != 0 && dest.r() == 0) {
        dest.U(src.r());
      }
      if (src.f() != null && dest.f() == null) {
        dest.H(src.f());
      }
      if (src.h() != null && dest.h() == null) {
        dest.J(src.h());
      }
      if (src.i() != null && dest.i() == null) {
        dest.K(src.i());
      }
      if (src.j() != null && dest.j() == null) {
        dest.L(src.j());
      }
      if (src.g() != null && dest.g() == null) {
        dest.I(src.g());
      }
      if (src.m() != null && dest.m() == null) {
        dest.O(src.m());
      }
      if (src.b("gdprEnabled") && dest.b("gdprEnabled")) {
        dest.e(src.E());
      }
      if (src.b("gdprPersonalDataIncluded") && dest.b("gdprPersonalDataIncluded")) {
        dest.P(src.F());
      }
      if (src.x() != 0 && dest.x() == 0) {
        dest.b0(src.x());
      }
      if (src.z() != 0 && dest.z() == 0) {
        dest.d0(src.z());
      }
      if (src.A() != 0 && dest.A() == 0) {
        dest.e0(src.A());
      }
      if (src.k() != 0 && dest.k() == 0) {
        dest.M(src.k());
      }
      if (src.t() != 0 && dest.t() == 0) {
        dest.W(src.t());
      }
      if (src.y() != null && dest.y() == null) {
        dest.c0(src.y());
      }
      if (src.p() != null && dest.p() == null) {
        dest.S(src.p());
      }
      if (src.u() != null && dest.u() == null) {
        dest.X(src.u());
      }
      if (src.o() != null && dest.o() == null) {
        dest.R(src.o());
      }
      if (src.v() != null && dest.v() == null) {
        dest.Z(src.v());
      }
      if (src.s() != 0 && dest.s() == 0) {
        dest.V(src.s());
      }
      // Copied only when set here and not on the argument, so an explicit value on the argument is
      // kept.
      if (src.b("assetFilteringDisabled") && !dest.b("assetFilteringDisabled")) {
        dest.d(src.C());
      }
      if (src.b("cacheBustingEnforced") && !dest.b("cacheBustingEnforced")) {
        dest.N(src.D());
      }
    }
    // The returned config refers to the same objects as the argument.
    returnConfig.adSettings = adConfig.adSettings;

    if (this.requestConfig != null) {
      ContentMetadata src = this.requestConfig;
      ContentMetadata dest = adConfig.requestConfig;
      if (src.c() != null && dest.c() == null) {
        dest.o(src.c());
      }
      if (src.d() != null && dest.d() == null) {
        dest.p(src.d());
      }
      if (src.k() != null && dest.k() == null) {
        dest.v(src.k());
      }
      if (src.f() != null && dest.f() == null) {
        dest.q(src.f());
      }
      if (src.i() != 0 && dest.i() == 0) {
        dest.t(src.i());
      }
      if (src.j() != null && dest.j() == null) {
        dest.u(src.j());
      }
      if (src.g() != null && dest.g() == null) {
        dest.a(src.g());
      }
      if (src.m() != null && dest.m() == null) {
        dest.w(src.m());
      }
      if (src.h() != null && dest.h() == null) {
        dest.s(src.h());
      }
    }
    returnConfig.requestConfig = adConfig.requestConfig;

    return returnConfig;
  }
}
