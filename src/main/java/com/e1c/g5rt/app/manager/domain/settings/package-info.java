/**
 * Makes parameters in this settings package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.e1c.g5rt.app.manager.domain.settings;

import com.e1c.annotations.ParametersAreNonnullByDefault;
