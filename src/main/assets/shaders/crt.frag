#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_resolution;

// CRT look: dark scanlines every third pixel row and a vignette toward the corners.
void main() {
    vec4 color = texture2D(u_texture, v_texCoords) * v_color;
    float scanline = mod(gl_FragCoord.y, 3.0) < 1.0 ? 0.7 : 1.0;
    vec2 d = gl_FragCoord.xy / u_resolution - 0.5;
    float vignette = clamp(1.0 - dot(d, d) * 1.8, 0.0, 1.0);
    gl_FragColor = vec4(color.rgb * scanline * vignette, color.a);
}
