/*
 * Checks how permissions are built, defaulted and copied with deployment-info access, how network
 * entries become host names and SQL entries become regex patterns, and how every bad entry is
 * gathered into one exception with English and Russian text.
 */
package com.e1c.g5rt.app.manager.domain.permissions;

import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.app.manager.domain.application.ApplicationErrorMessage;

import inet.ipaddr.HostName;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class PermissionsTest {

    @Test
    void permissionsAreBuiltDefaultedAndCopiedWithDeploymentInfoAccess() {
        Permissions permissions = Permissions.builder()
                .setEnvVarRead(false)
                .addFsReadPermission(Path.of("/data"))
                .addFsWritePermission(Path.of("logs/../tmp"))
                .setHttpPermissions(NetworkPermissions.ofWhileList(List.of("example.org", "10.0.0.0/8", "::1")))
                .setSshPermissions(NetworkPermissions.ofBlackList(List.of()))
                .setSqlPermissions(new SqlPermissions(List.of("^app_.*"), null))
                .build();
        // The copy changes deployment-info access, while env-var reading and file-system
        // permissions carry over from the source unchanged.
        Permissions copy = Permissions.copyWithDeploymentInfoAccess(permissions, true);
        assertTrue(copy.isDeploymentInfoReadAllowed());
        assertFalse(copy.isEnvVarReadAllowed());
        assertEquals(permissions.getFsPermissions(), copy.getFsPermissions());
        // The write path "logs/../tmp" is made absolute against the working directory and
        // normalized, so ".." cancels "logs" and <cwd>/tmp remains.
        assertEquals(Path.of("tmp").toAbsolutePath(), copy.getFsPermissions().get(1).getAbsoluteNormalizedPath());
        assertEquals(Permissions.createDefault(), Permissions.builder().build());
        // A null source is treated as the defaults with the given flag applied, and false keeps
        // the result equal to createDefault.
        assertEquals(Permissions.createDefault(), Permissions.copyWithDeploymentInfoAccess(null, false));
        assertFalse(Permissions.createDefault().isDeploymentInfoReadAllowed());
        // Two sets built from separate but equal SqlPermissions are equal and hash alike.
        Permissions sqlOnce = Permissions.builder().setSqlPermissions(new SqlPermissions(List.of("^app_.*"), List.of("x"))).build();
        Permissions sqlTwice = Permissions.builder().setSqlPermissions(new SqlPermissions(List.of("^app_.*"), List.of("x"))).build();
        assertEquals(sqlOnce, sqlTwice);
        assertEquals(sqlOnce.hashCode(), sqlTwice.hashCode());

        List<HostName> hosts = permissions.getHttpPermissions().getVerifiedWhitelist();
        assertEquals(3, hosts.size());
        assertEquals(8, hosts.get(1).asAddress().getNetworkPrefixLength());
        // A set made from a whitelist has a null blacklist, whereas an empty blacklist below reads
        // back as an empty list.
        assertNull(permissions.getHttpPermissions().getVerifiedBlacklist());
        assertEquals(List.of(), permissions.getSshPermissions().getVerifiedBlacklist());
        assertTrue(permissions.getSqlPermissions().getWhitePatterns().get(0).matcher("app_users").matches());
        // A null black list given to SqlPermissions reads back as an empty list.
        assertEquals(List.of(), permissions.getSqlPermissions().getBlackPatterns());
    }

    @Test
    void badEntriesAreGatheredIntoOneExceptionListingEachOfThem() {
        // Of the three entries only "example.org" is valid: "bad host" holds a space, and /40 is
        // longer than the 32 bits of an IPv4 address.
        NetworkPermissions network = NetworkPermissions.ofBlackList(List.of("bad host", "example.org", "10.0.0.0/40"));
        InvalidPermissionException e = assertThrows(InvalidPermissionException.class, network::validate);
        ApplicationErrorMessage message = ApplicationErrorMessage.fromLocalizedException(APP, e);
        String[] en = message.getEnMessage().split("\n");
        // The English message is one heading line plus one line per bad entry, in input order, so
        // two bad entries make 3 lines.
        assertEquals(3, en.length);
        assertEquals("Invalid network permissions:", en[0]);
        assertTrue(en[1].startsWith("Invalid address format \"bad host\": "), en[1]);
        assertTrue(en[2].startsWith("Invalid address format \"10.0.0.0/40\": "), en[2]);
        assertTrue(message.getRuMessage().startsWith("Некорректные сетевые разрешения:\nНекорректный формат адреса \"bad host\""));
        // The verified getter validates as well and throws the same exception.
        assertThrows(InvalidPermissionException.class, network::getVerifiedBlacklist);

        SqlPermissions sql = new SqlPermissions(List.of("(unclosed"), List.of("[a-", "^ok$"));
        // Reading the white patterns compiles both lists and gathers their errors together, so the
        // black entry "[a-" is reported alongside the white "(unclosed".
        InvalidPermissionException sqlError = assertThrows(InvalidPermissionException.class, sql::getWhitePatterns);
        String ru = ApplicationErrorMessage.fromLocalizedException(APP, sqlError).getRuMessage();
        assertTrue(ru.startsWith("Некорректные sql разрешения:\nНекорректное регулярное выражение \""), ru);
        // The order of the two regex errors is not asserted, so each is only checked to be
        // somewhere after the heading.
        assertTrue(ru.contains("\nНекорректное регулярное выражение \"[a-\": "), ru);
        assertTrue(ru.contains("\nНекорректное регулярное выражение \"(unclosed\": "), ru);
    }
}
