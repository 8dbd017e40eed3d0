package model

/**
 * Body of the id-keyed server calls (favourites, video delete); nothing builds one yet.
 */
class IdRequest
