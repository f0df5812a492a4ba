package app.dorvalia.models

/**
 * Adds no members to DorvaliaUser; only the type itself differs.
 */
class IncomingInvitationUser : DorvaliaUser() {}
