@ParametersAreNonnullByDefault
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import com.e1c.annotations.ParametersAreNonnullByDefault;
