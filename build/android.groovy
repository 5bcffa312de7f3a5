// Runs in Maven's initialize phase (gmavenplus): puts each AAR's classes on the class path,
// links the app's and the libraries' resources with aapt and tells Robolectric where they are.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def resDirs = []
def packages = new LinkedHashSet()

project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(target, "aars/${artifact.groupId.replace('.', '/')}/${artifact.artifactId}/${artifact.version}")
    def zip = new ZipFile(artifact.file)
    zip.entries().findAll { !it.directory && (it.name in ['classes.jar', 'AndroidManifest.xml'] || it.name.startsWith('res/')) }.each { entry ->
        def out = new File(dir, entry.name)
        out.parentFile.mkdirs()
        out.bytes = zip.getInputStream(entry).bytes
    }
    zip.close()

    def res = new File(dir, 'res')
    if (res.directory) {
        // aapt v1 rejects three forms these libraries use; the copy is rewritten before linking.
        res.eachFileRecurse { file ->
            if (!file.name.endsWith('.xml')) return
            def text = file.getText('UTF-8')
            def fixed = file.parentFile.name.startsWith('values')
                ? text.replaceAll(/<id name=/, '<item type="id" name=')
                      .replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
                : text.replaceAll(/"@id\//, '"@+id/')
            if (fixed != text) file.setText(fixed, 'UTF-8')
        }
        resDirs << res
        def manifest = new File(dir, 'AndroidManifest.xml')
        def match = manifest.exists() ? manifest.text =~ /package="([^"]+)"/ : null
        if (match) packages << match[0][1]
    }

    def classes = new File(dir, 'classes.jar')
    artifact.file = classes
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    artifact.artifactHandler = handler
}

// framework-res.apk is API 29's: attributes of later APIs are left out of the copy that aapt reads.
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def aaptManifest = new File(target, 'aapt/AndroidManifest.xml')
aaptManifest.parentFile.mkdirs()
aaptManifest.text = manifest.text.replaceAll(/\s+android:dataExtractionRules="[^"]*"/, '')

def generated = new File(target, 'generated-sources/r')
def apk = new File(target, 'royalrackets.ap_')
generated.mkdirs()
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
               '-M', aaptManifest.path,
               '-S', new File(base, 'src/main/res').path] +
        resDirs.collectMany { ['-S', it.path] } +
        ['-I', project.properties['framework.res'], '-J', generated.path, '-F', apk.path,
         '--extra-packages', (packages - 'me.lkl.royalrackets').join(':')]
def process = command.execute()
def output = new StringBuffer()
process.consumeProcessOutput(output, output)
if (process.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$output")
// The committed R.java is the app's R; public.xml gives aapt's the same ids.
new File(generated, 'me/lkl/royalrackets/R.java').delete()
project.addCompileSourceRoot(generated.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${apk.absolutePath}
android_merged_manifest=${manifest.absolutePath}
android_custom_package=me.lkl.royalrackets
"""
