package descriptors

/** The key a cached value is filed under. */
class Descriptor
