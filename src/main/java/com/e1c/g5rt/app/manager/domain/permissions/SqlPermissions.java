package com.e1c.g5rt.app.manager.domain.permissions;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.i18n.ILocalizedStringSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Immutable representation of permissions to prohibit access to some SQL resources and
 * tables or groups of tables.
 */
public final class SqlPermissions
{
   /**
    * Copied at construction, so duplicates collapse and iteration order is unspecified, including
    * the order of the compiled pattern lists.
    */
   private final Set<String> whitelist;
   private final Set<String> blacklist;
   /**
    * Compiled lazily under monitor. Both stay null until every expression compiles, and then both
    * are set together.
    */
   private List<Pattern> whitePatterns;
   private List<Pattern> blackPatterns;

   private final Object monitor = new Object();

   // Invariants:
   //  - blacklist != null
   //  - blacklist.notContainsNull == true
   //  - whitelist != null
   //  - whitelist.notContainsNull == true
   public SqlPermissions(@Nullable List<String> whitelist, @Nullable List<String> blacklist)
   {
      // A null list means no entries. A null element makes Set.copyOf throw NullPointerException.
      this.whitelist = whitelist != null ? Set.copyOf(whitelist) : Set.of();
      this.blacklist = blacklist != null ? Set.copyOf(blacklist) : Set.of();
   }

   /**
    * @return immutable set of regular expressions which enlist allowed resources
    */
   public @Nonnull Set<String> getWhitelist()
   {
      return whitelist;
   }

   /**
    * @return immutable set of regular expressions which enlist prohibit access to resources
    */
   public @Nonnull Set<String> getBlacklist()
   {
      return blacklist;
   }

   /**
    * @return lazy compiled regular patterns of the whitelist
    * @throws InvalidPermissionException if some of the regular expressions in the whitelist is syntactically incorrect
    */
   public @Nonnull List<Pattern> getWhitePatterns()
   {
      validateInternal();
      return whitePatterns;
   }

   /**
    * @return lazy compiled regular patterns of the blacklist
    * @throws InvalidPermissionException if some of the regular expressions in the blacklist is syntactically incorrect
    */
   public @Nonnull List<Pattern> getBlackPatterns()
   {
      validateInternal();
      return blackPatterns;
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(whitelist, blacklist);
   }

   @Override
   public boolean equals(Object o)
   {
      if(this == o) {
         return true;
      }
      if(o == null || getClass() != o.getClass()) {
         return false;
      }
      SqlPermissions that = (SqlPermissions) o;
      return Objects.equals(whitelist, that.whitelist) && Objects.equals(blacklist, that.blacklist);
   }

   @Override
   public String toString()
   {
      return String.format("SqlPermissions {whitelist=[%s],blacklist=[%s]}", String.join(",", whitelist),
              String.join(",", blacklist));
   }

   /**
    * Checks whitelist and blacklist to valid regular expressions.
    *
    * @throws InvalidPermissionException if whitelist or blacklist contains invalid regular expression
    */
   public void validate()
   {
      validateInternal();
   }

   private void validateInternal()
   {
      synchronized(monitor) {
         // Both fields are assigned together, so either being non-null means compilation already
         // succeeded once.
         if(whitePatterns != null || blackPatterns != null) {
            return;
         }
         // Errors from both lists are gathered so that one exception reports every bad expression.
         List<ILocalizedStringSupplier> exs = new ArrayList<>(whitelist.size() + blacklist.size());
         List<Pattern> white = validate(whitelist, exs);
         List<Pattern> black = validate(blacklist, exs);
         // On failure nothing is cached, so each later call recompiles and throws again.
         if(!exs.isEmpty()) {
            InvalidPermissionException aggregateEx = new InvalidPermissionException(IMessageList.Messages::incorrectSqlPermissions);
            for(ILocalizedStringSupplier ex : exs) {
               aggregateEx.addDetail(ex);
            }
            throw aggregateEx;
         }
         whitePatterns = white;
         blackPatterns = black;
      }
   }

   /**
    * Compiles each expression in set order. A failure is appended to exs and skipped, so the
    * result holds only the valid patterns.
    */
   private List<Pattern> validate(Set<String> set, List<ILocalizedStringSupplier> exs)
   {
      List<Pattern> result = new ArrayList<>(set.size());
      for(String regEx : set) {
         try {
            result.add(Pattern.compile(regEx));
         } catch(Exception e) {
            // The supplier keeps regEx and the exception and builds the message only when it is
            // called.
            exs.add(() -> IMessageList.Messages.incorrectPattern(regEx, e.getLocalizedMessage()));
         }
      }
      return result;
   }
}
