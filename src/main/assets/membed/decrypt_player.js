// The ajax answer's data: the encrypted player settings (JSON with the "source" array)
decrypt("{data-value}");
