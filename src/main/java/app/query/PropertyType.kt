package app.query

/**
 * The type of the values a query reads from event properties.
 */
interface PropertyType<P>
